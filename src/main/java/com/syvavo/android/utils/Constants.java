/*
 * Extra keys for latitude and longitude, used by Intents.Search.
 */
package com.syvavo.android.utils;

public class Constants {
    public static final String Lat = "lat";
    public static final String Lng = "lng";
}
