/*
 * Shows a custom alert dialog where a total payable amount is typed in, checks it, and for a valid
 * amount calls Coupon.AvailCoupon for the given coupon with the stored auth key. The view is
 * inflated from a layout and given its fonts. The Done click is attached to the button after
 * show(), so a failed check keeps the dialog open. The result comes back through a ModelListener
 * whose callbacks post to the given handler, where the next screen opens or a toast appears, and
 * both the progress and input dialogs are dismissed.
 */
package com.syvavo.android.views.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvavo.android.R;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.utils.CallbackHandler;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;

/**
 * Let's user to enter total payable amount and restaurant pin
 */

public class RestaurantUseOnlyDialog {

    /**
     * Static, so every dialog this class shows shares it; each Done press resets it to 0 before
     * parsing, so an earlier press never leaks into the check.
     */
    private static float amount = 0;

    /**
     * @param context     Current activity reference is required here
     * @param handler     Need callback handler to post runnable on main thread
     * @param coupon      To get coupon id
     * @param shouldClose close the activity when finished
     */

    public static void showDialog(final Activity context, final CallbackHandler handler, final Coupon coupon, final boolean shouldClose) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.restaurant_use_dialog, null, false);

        final EditText payableEditText = (EditText) view.findViewById(R.id.total_payable_amount);
        final EditText pinEditText = (EditText) view.findViewById(R.id.pin);
        TextView payableTextView = (TextView) view.findViewById(R.id.total_payable);
        TextView pinTextView = (TextView) view.findViewById(R.id.payable_pin);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);

        // Typefaces.get supplies a light font for the amount label and semi-bold for the pin label
        // and the title.
        payableTextView.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_LIGHT));
        pinTextView.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        dialogTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        view.setClickable(true);
        pinEditText.setClickable(true);
        payableEditText.setClickable(true);
        payableEditText.setFocusable(true);


        AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setView(view);

        // Done is wired after show() through the button itself, so a refused amount keeps the
        // dialog open with its error; the callbacks below dismiss it.
        alertDialogBuilder.setPositiveButton(R.string.done, null);
        // Holds the validation and the coupon call; the button's View.OnClickListener invokes it
        // with the AlertDialog itself as the DialogInterface, which the callbacks later dismiss.
        final DialogInterface.OnClickListener onDone =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {

                                // Blank or whitespace-only input only sets an error on the field.
                                if (payableEditText.getText().toString().trim().isEmpty()) {
                                    payableEditText.setError("Required");
                                } else {
                                    amount = 0;
                                    // A non-numeric entry such as "abc" makes parseFloat throw;
                                    // the exception is swallowed and amount stays 0, so it falls
                                    // into the below-1 branch.
                                    try {
                                        amount = Float.parseFloat(payableEditText.getText().toString().trim());
                                    } catch (Exception e) {
                                    }
                                    // Values below 1 are refused, e.g. 0.5 or a failed parse; 1
                                    // itself passes.
                                    if (amount < 1) {
                                        payableEditText.setError("Amount must be greater than 1");
                                    } else {
                                        // A non-cancelable progress dialog stays up until one of
                                        // the callbacks dismisses it.
                                        final Dialog progress = ApiLoaderDialog.ShowDialog(context, context.getString(R.string.authenticating_text));
                                        // The text is parsed again with Float.valueOf; this is
                                        // reached only after parseFloat succeeded on the same
                                        // trimmed text, so both amount arguments hold the same
                                        // number.
                                        Coupon.AvailCoupon(Preferences.GetAuthKey(context), coupon.getId(),
                                                Float.valueOf(payableEditText.getText().toString().trim()),
                                                amount, new ModelListener<Invoice>() {
                                                    @Override
                                                    public void onSuccess(final Invoice invoice) {
                                                        // Both callbacks do their UI work inside
                                                        // handler.post, so it runs on the handler's thread
                                                        // rather than the thread delivering the result.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A paid invoice opens the invoice screen; otherwise
                                                                // the payment-options screen opens for the same
                                                                // invoice id.
                                                                if (invoice.isPaid())
                                                                    context.startActivity(Intents.Invoice(invoice.getId()));
                                                                else
                                                                    context.startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));

                                                                // With shouldClose set, the host activity finishes
                                                                // after the next screen is started.
                                                                if (shouldClose)
                                                                    context.finish();
                                                                progress.dismiss();
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(final Throwable t) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // On failure the text from
                                                                // Utility.getMessageForError is toasted and both
                                                                // dialogs close, so the amount must be entered
                                                                // again.
                                                                Toast.makeText(context, Utility.getMessageForError(context, t), Toast.LENGTH_LONG).show();
                                                                progress.dismiss();
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                }
                            }
                        };

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Setting the button's own View.OnClickListener replaces AlertDialog's default handling,
        // which would dismiss on every press; getButton returns the button only once the dialog
        // has been shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
}
