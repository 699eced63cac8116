/*
 * Keeps the application context from Init so Get can return the Appboy instance anywhere. Init
 * must run before Get.
 */
package com.syvavo.android.utils;

import android.content.Context;

import com.appboy.Appboy;

public class AppBoy {
    private static Context sContext;

    public static void Init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Appboy Get() {
        return Appboy.getInstance(sContext);
    }
}
