// Stand-in for the MobileAppTracker attribution SDK (com.mobileapptracker): records what it is given to the log.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "init " + advertiserId);
        return new MobileAppTracker();
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }
}
