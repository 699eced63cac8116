package com.syvavo.android.views.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.syvavo.android.R;
import com.syvavo.android.utils.Intents;

/**
 * This dialog asks user to turn on GPS location service
 */

public final class LocationOffDialog {

    /**
     * Shows location dialog prompting user to turn on gps service
     *
     * @param context Context of the activity
     */
    public static void showLocationDialog(final Context context) {

        // Only a positive button is set; back or an outside touch still closes the prompt without
        // action.
        final AlertDialog.Builder locationDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        locationDialog.setTitle(R.string.location_service_disabled);
        locationDialog.setMessage(R.string.location_service_disabled_message);
        locationDialog.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed before leaving for the settings screen so it is not left showing.
                dialog.dismiss();
                context.startActivity(Intents.GpsEnable());
            }
        });

        locationDialog.show();
    }
}
