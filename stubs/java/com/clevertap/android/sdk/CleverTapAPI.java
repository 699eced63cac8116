// Stand-in for the CleverTap analytics SDK (com.clevertap.android.sdk): records events and profiles to the log.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CleverTapAPI {
    private static final String TAG = "CleverTap";
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();

    public static CleverTapAPI getInstance(Context context) {
        return INSTANCE;
    }

    public static class EventHandler {
        /**
         * Only logs; the CleverTap SDK would queue the event and send it to its servers.
         */
        public void push(String eventName, Map<String, Object> properties) {
            Log.i(TAG, "event " + eventName + " " + properties);
        }
    }

    public static class ProfileHandler {
        public void push(Map<String, Object> profile) {
            Log.i(TAG, "profile " + profile);
        }
    }
}
