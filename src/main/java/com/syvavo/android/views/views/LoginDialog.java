package com.syvavo.android.views.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.syvavo.android.R;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;

/**
 * Shows a dialog asking user to sign up
 */

public final class LoginDialog {

    /**
     * A dialog prompting user to sign up
     *
     * @param context Context of the activity
     */

    public static void ShowLoginDialog(final Context context) {
        // Prompt without a pending restaurant; the sign-up path clears any stored restaurant id
        // and deal type.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(context.getString(R.string.sign_up_message));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.sign_up), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Overwrites values stored by an earlier call to the overload below, so the
                // welcome flow doesn't pick them up.
                Preferences.SaveRestaurantId(context, null);
                Preferences.SaveDealType(context, -1);
                context.startActivity(Intents.WelcomeScreen());
            }
        });

        alertDialog.show();
    }


    /**
     * A dialog prompting user to sign up
     *
     * @param context      Context of the activity/fragment
     * @param restaurantId Restaurant id saved before opening the welcome screen
     * @param dealType     Deal type saved before opening the welcome screen
     */
    public static void ShowLoginDialog(final Context context, final String restaurantId, final int dealType) {

        // Same prompt, but sign-up stores the given restaurant id and deal type before opening the
        // welcome screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(context.getString(R.string.sign_up_message));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.sign_up), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Values are saved only when the user picks sign up; cancel leaves stored
                // preferences untouched.
                Preferences.SaveRestaurantId(context, restaurantId);
                Preferences.SaveDealType(context, dealType);
                context.startActivity(Intents.WelcomeScreen());
            }
        });

        alertDialog.show();
    }
}
