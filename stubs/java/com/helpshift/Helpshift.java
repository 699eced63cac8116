// Stand-in for the Helpshift support SDK (com.helpshift): opens a plain conversation or FAQ screen.
package com.helpshift;

import android.app.Activity;
import android.content.Intent;

public class Helpshift {
    public static void showConversation(Activity activity) {
        show(activity, "Contact us");
    }

    public static void showFAQs(Activity activity) {
        show(activity, "FAQ");
    }

    private static void show(Activity activity, String title) {
        activity.startActivity(new Intent(activity, HelpshiftActivity.class).putExtra("title", title));
    }
}
