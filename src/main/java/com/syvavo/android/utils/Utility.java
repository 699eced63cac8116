/*
 * Stateless helpers that turn a failure into text for the user, carry intent extras forward, and
 * strip spaces from input.
 */
package com.syvavo.android.utils;

import android.content.Context;
import android.content.Intent;

import com.rainingclouds.hatchttp.exception.NoConnectionError;
import com.rainingclouds.hatchttp.exception.TimeoutError;
import com.syvavo.android.R;

public class Utility {
    /**
     * Connectivity and timeout failures map to localized strings. Any other throwable yields its
     * own message, which can itself be null, and a null throwable yields an empty string.
     */
    public static String getMessageForError(Context context, Throwable throwable) {
        if (throwable != null) {
            if (throwable instanceof NoConnectionError) {
                return context.getString(R.string.no_internet_connection);
            }

            else if (throwable instanceof TimeoutError) {
                return context.getString(R.string.timeout_error);
            }

            else {
                return throwable.getMessage();
            }
        }

        return "";
    }

    /**
     * Copies every source extra onto the receiver, replacing receiver entries that have the same
     * key, and returns the receiver for chaining; if the source has no extras, the receiver is
     * left as it was.
     */
    public static Intent copyExtras(Intent sourceIntent, Intent receivingIntent) {
        if (sourceIntent.getExtras() != null) {
            receivingIntent.putExtras(sourceIntent.getExtras());
        }

        return receivingIntent;
    }

    /**
     * Removes every ordinary space first, then trim strips leading and trailing control
     * characters. " 98 76" with a trailing tab becomes "9876", but a tab between digits survives.
     * A null argument throws.
     */
    public static String removeWhiteSpaces(String content) {
        content = content.replace(" ", "");
        content = content.trim();

        return content;
    }
}
