/*
 * Creates MaterialDialog builders with a text body (optionally titled) or a custom view. All three
 * go through buttons, so each gets the positive label and, only when given, a negative one.
 * Callers add listeners and call show themselves.
 */
package com.syvavo.android.utils;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtil {
    /**
     * An empty negative label leaves the dialog without a negative button.
     */
    public static MaterialDialog.Builder getDialogBuilder(Context context, String content, String positive, String negative) {
        return buttons(new MaterialDialog.Builder(context).content(content), positive, negative);
    }

    public static MaterialDialog.Builder getDialogBuilder(Context context, String title, String content, String positive, String negative) {
        // Reuses the text overload and adds the title afterwards; the order does not matter to the
        // builder.
        return getDialogBuilder(context, content, positive, negative).title(title);
    }

    /**
     * The false argument tells MaterialDialogs not to wrap the custom view in a scroll view.
     */
    public static MaterialDialog.Builder getDialogBuilder(Context context, View customView, String positive, String negative) {
        return buttons(new MaterialDialog.Builder(context).customView(customView, false), positive, negative);
    }

    private static MaterialDialog.Builder buttons(MaterialDialog.Builder builder, String positive, String negative) {
        builder.positiveText(positive);
        // A null label is treated like an empty one.
        if (negative != null && !negative.isEmpty()) builder.negativeText(negative);
        return builder;
    }
}
