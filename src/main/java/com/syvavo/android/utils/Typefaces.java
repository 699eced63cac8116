/*
 * Loads font files from the app's assets on first request and caches each Typeface under its enum
 * key for reuse. Init must run before the first get for a type not yet cached, because get reads
 * the stored context.
 */
package com.syvavo.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

public class Typefaces {
    public enum Type {
        PROXIMA_NOVA("fonts/ProximaNova-Regular.otf"),
        PROXIMA_NOVA_BOLD("fonts/ProximaNova-Bold.otf"),
        PROXIMA_NOVA_SEMI_BOLD("fonts/ProximaNova-Semibold.otf"),
        PROXIMA_NOVA_LIGHT("fonts/ProximaNova-Light.otf");

        private final String mPath;

        Type(String path) {
            mPath = path;
        }
    }

    private static final Map<Type, Typeface> sCache = new EnumMap<>(Type.class);
    private static Context sContext;

    public static void Init(Context context) {
        // Keeps the application context so the cache never holds on to an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads that miss the cache at once do not both load and store the same
     * font.
     */
    public static synchronized Typeface get(Type type) {
        Typeface typeface = sCache.get(type);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(sContext.getAssets(), type.mPath);
            sCache.put(type, typeface);
        }
        return typeface;
    }
}
