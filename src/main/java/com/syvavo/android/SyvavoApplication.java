package com.syvavo.android;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.syvavo.android.utils.AppBoy;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Typefaces;

public class SyvavoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Typefaces.Init(this);
        Intents.Init(this);
        AppBoy.Init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
