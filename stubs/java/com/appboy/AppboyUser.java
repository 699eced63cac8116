// Stand-in for the Appboy analytics SDK (com.appboy): the current user's attributes, logged.
package com.appboy;

import android.util.Log;

public class AppboyUser {
    public boolean setPhoneNumber(String phoneNumber) {
        Log.i(Appboy.TAG, "setPhoneNumber " + phoneNumber);
        return true;
    }

    public boolean setEmail(String email) {
        Log.i(Appboy.TAG, "setEmail " + email);
        return true;
    }
}
