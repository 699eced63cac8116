// Stand-in for the Appboy analytics SDK (com.appboy): records what it is given to the log.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Appboy {
    static final String TAG = "Appboy";
    private static Appboy sInstance;
    private final Context mContext;
    private final AppboyUser mUser = new AppboyUser();

    private Appboy(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy(context);
        }
        return sInstance;
    }

    public boolean openSession(Activity activity) {
        Log.i(TAG, "openSession " + activity.getClass().getSimpleName());
        return true;
    }

    public boolean closeSession(Activity activity) {
        Log.i(TAG, "closeSession " + activity.getClass().getSimpleName());
        return true;
    }

    public String getInstallTrackingId() {
        SharedPreferences prefs = mContext.getSharedPreferences("appboy", Context.MODE_PRIVATE);
        String id = prefs.getString("install_tracking_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_tracking_id", id).apply();
        }
        return id;
    }

    public boolean logPushNotificationOpened(String campaignId) {
        Log.i(TAG, "logPushNotificationOpened " + campaignId);
        return true;
    }

    /**
     * Only logs: getCurrentUser still returns the same AppboyUser afterwards, whereas the Appboy
     * SDK switches to the given user.
     */
    public void changeUser(String userId) {
        Log.i(TAG, "changeUser " + userId);
    }

    public AppboyUser getCurrentUser() {
        return mUser;
    }
}
