/*
 * Sets up the app's helpers and SDKs once per process, before any activity starts.
 */
package com.syvavo.android;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.lansaro.android.sdk.Simpl;
import com.syvavo.android.utils.AppBoy;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Typefaces;

import io.branch.referral.Branch;

public class SyvavoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any view exists, because adapters such as CallListAdapter call
        // Typefaces.get.
        Typefaces.Init(this);
        Intents.Init(this);
        AppBoy.Init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The application context given here is kept by Simpl and is also used for the
        // error-report file.
        Simpl.init(this);
        // Branch's install-referrer check needs a library the app doesn't carry.
        Branch.setPlayStoreReferrerCheckTimeout(0);
        Branch.getAutoInstance(this);
    }
}
