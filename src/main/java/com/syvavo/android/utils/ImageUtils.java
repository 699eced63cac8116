package com.syvavo.android.utils;

import android.content.Context;

public class ImageUtils {
    public static int DpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The image host serves the original; the size hint is not passed on.
     */
    public static String UrlForOptimizedImage(Context context, String url, int heightDp) {
        return url;
    }
}
