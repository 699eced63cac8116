/*
 * Robolectric tests pay invoices, apply vouchers, show receipts and handle Syvavo rupees through
 * the app's screens, checking the outcome on the server with call. invoiceFor buys a deal and
 * avails its coupon so that an unpaid invoice exists, and open starts the invoice screen and waits
 * until it has loaded. Taps run the main looper afterwards; screens that finish with a result have
 * that result relayed by hand through receiveResult. The console helper reads the server log from
 * a system property, which lets the S3 upload and the pay-later approvals be checked.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.google.gson.Gson;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.models.Voucher;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.PaymentDetailsActivity;
import com.syvavo.android.views.activities.PaymentInvoiceActivity;
import com.syvavo.android.views.activities.SyvavoRupeesActivity;
import com.syvavo.android.views.activities.VoucherDetailsActivity;
import com.syvavo.android.views.activities.VoucherListActivity;
import com.syvavo.android.views.fragments.PaymentInvoiceFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

/** J27 pay an invoice, J28 vouchers, J29 receipt and rating, J33 rupees, J38 pay later. */
public class PaymentTest extends AppTest {

    // J27: cash needs a photo of the bill; the camera's photo goes to S3 through the AWS SDK, then the bill is paid.
    @Test
    public void payCashWithAPhotoOfTheBill() throws Exception {
        // The auth key lets the test make its own server calls as the same user.
        String key = loggedInUser().getString("auth_key");
        String invoice = invoiceFor(key, 101, 1000);
        PaymentInvoiceActivity a = open(invoice);
        // For a bill of 1000 on deal 101, the expected payable amount is 750.0.
        assertEquals("750.0", text(a, R.id.total_payable_value));

        tap(a, R.id.cash_button);
        // Choosing cash first warns that rupees cannot be combined with it.
        assertEquals("Syvavo Rupees cannot be used with cash payment.", content(materialDialog()));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        tap(a, R.id.submit);
        // Submitting cash without a photo of the bill gives this prompt, and its OK starts the
        // camera.
        assertEquals("Please Upload photo of the bill.", content(materialDialog()));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();

        // The host's camera writes a real photo where it was asked to and answers OK.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo has to be written to the path the app passed in EXTRA_OUTPUT, which is where
        // the app reads it back.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real 64 by 48 JPEG is written, so the upload carries a readable image file.
        javax.imageio.ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The upload runs in the AWS TransferService. Robolectric does not run started services on
        // its own, so the helper starts it.
        startRequestedService(TransferService.class);

        // peek does not take the started activity off the queue, so next can still take it
        // afterwards.
        waitFor("the receipt", () -> shadowOf(a).peekNextStartedActivity() != null);
        Activity receipt = next(a);
        assertEquals(PaymentDetailsActivity.class, receipt.getClass());
        assertTrue(a.isFinishing());
        JSONObject paid = call("GET", "invoice/" + invoice, key, null).getJSONObject("invoice");
        assertTrue(paid.getBoolean("invoice_paid"));
        assertEquals("CASH", paid.getString("mode"));
        // The invoice keeps the photo's path under cash_receipts, named after the file the camera
        // wrote.
        assertTrue(paid.getString("receipt_photo").endsWith("/cash_receipts/" + photo.getName()));
        assertTrue("the photo reached the bucket", console().contains("[s3] stored /s3/bills/cash_receipts/" + photo.getName()));
    }

    // J27: the bill amount: its bounds, an accepted change, a prepaid deal's fixed amount, and an expired session.
    @Test
    public void editTheBillAmount() throws Exception {
        String key = loggedInUser().getString("auth_key");
        String invoice = invoiceFor(key, 101, 1000);
        PaymentInvoiceActivity a = open(invoice);

        // 0 is below the lower bound and 50001 is above the upper bound. In both cases the dialog
        // stays open with an error on the field, and cancel closes it before the next try.
        for (String wrong : new String[]{"0", "50001"}) {
            tap(a, R.id.total_amount_value);
            MaterialDialog dialog = materialDialog();
            EditText amount = dialog.getCustomView().findViewById(R.id.total_payable_amount);
            amount.setText(wrong);
            dialog.getCustomView().findViewById(R.id.ok).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(wrong.equals("0") ? "Amount should be greater than 1" : "Amount should be less than 50000", amount.getError().toString());
            dialog.getCustomView().findViewById(R.id.cancel).performClick();
        }
        tap(a, R.id.total_amount_value);
        MaterialDialog dialog = materialDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.total_payable_amount)).setText("2000");
        dialog.getCustomView().findViewById(R.id.ok).performClick();
        // The new bill of 2000 becomes a payable amount of 1500.0, and the server stores 1500 as
        // the invoice amount.
        waitFor("the new amount", () -> "1500.0".equals(text(a, R.id.total_payable_value)));
        assertEquals(1500, call("GET", "invoice/" + invoice, key, null).getJSONObject("invoice").getDouble("amount"), 0.001);

        // An expired session: the change is refused and the amount stays.
        Preferences.SaveAuthKey(app, "expired-key");
        tap(a, R.id.total_amount_value);
        dialog = materialDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.total_payable_amount)).setText("3000");
        dialog.getCustomView().findViewById(R.id.ok).performClick();
        waitFor("the refusal", () -> "Error occured updating the amount, kindly retry.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the payable amount is still 1500, shown in the Rs. format with two
        // decimals.
        assertEquals("Rs. 1500.00", text(a, R.id.total_payable_value));
        // The valid key is restored, because later calls and screens in this test need it.
        Preferences.SaveAuthKey(app, key);

        // A prepaid deal's amount is fixed: no dialog, and no rupees.
        PaymentInvoiceActivity prepaid = open(invoiceFor(key, 104, 399));
        assertEquals("399.0", text(prepaid, R.id.total_amount_value));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(prepaid, R.id.total_amount_value);
        // The latest dialog is still the same object, so tapping the fixed amount opened no new
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(View.GONE, prepaid.findViewById(R.id.syvavo_rupees_container).getVisibility());
    }

    // J27: a typed voucher: valid (typed in lower case), unknown, and empty.
    @Test
    public void typeAVoucherCode() throws Exception {
        String key = loggedInUser().getString("auth_key");
        String invoice = invoiceFor(key, 101, 1000);
        PaymentInvoiceActivity a = open(invoice);
        EditText code = a.findViewById(R.id.voucher_code_value);
        // With no focused field, the screen reads no code and asks for one.
        tap(a, R.id.voucher_use_button); // nothing has the focus yet
        assertEquals("Enter a voucher code.", text(a, R.id.voucher_discount_text));

        code.requestFocus();
        shadowOf(a).setCurrentFocus(code); // the field the user tapped has the focus
        code.setText("save10");
        tap(a, R.id.voucher_use_button);
        waitFor("the voucher", () -> text(a, R.id.voucher_discount_text).length() > 0);
        assertEquals("Voucher SAVE10 applied: Rs. 50.0 cashback will be credited as Syvavo rupees after payment.",
                text(a, R.id.voucher_discount_text));
        // The code typed in lower case is shown upper-cased, and the server stores it as SAVE10.
        assertEquals("SAVE10", code.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cashback_container).getVisibility());
        assertEquals("50.0", text(a, R.id.cashback_value));
        assertEquals("SAVE10", call("GET", "invoice/" + invoice, key, null).getJSONObject("invoice").getString("voucher_code"));

        code.setText("BOGUS1");
        tap(a, R.id.voucher_use_button);
        // Once the refusal is shown, the field has been emptied, so the next tap sends an empty
        // code.
        waitFor("the refusal", () -> text(a, R.id.voucher_discount_text).equals("Invalid voucher code"));
        assertEquals("", code.getText().toString());

        tap(a, R.id.voucher_use_button);
        assertEquals("Enter a voucher code.", text(a, R.id.voucher_discount_text));
    }

    // J27 + J28: a voucher picked from the list is applied to the invoice.
    @Test
    public void pickAVoucherFromTheList() throws Exception {
        String key = loggedInUser().getString("auth_key");
        PaymentInvoiceActivity a = open(invoiceFor(key, 103, 1000));
        tap(a, R.id.voucher_list);
        // The request intent is kept with peek, because receiveResult needs it once next has taken
        // the activity.
        Intent asked = shadowOf(a).peekNextStartedActivity();
        VoucherListActivity list = (VoucherListActivity) next(a);
        ListView rows = list.findViewById(R.id.voucher_list);
        // The list fills from the server, and exactly two vouchers must appear.
        waitFor("the vouchers", () -> rows.getAdapter().getCount() == 2);
        assertTrue(texts(list).toString(), shows(list, "Welcome cashback") && shows(list, "Flat 10% back"));

        View first = rows.getChildAt(0);
        // Tapping a row's main area expands it, showing its code and apply button.
        first.findViewById(R.id.main_container).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.container).getVisibility());
        assertEquals("WELCOME50", ((TextView) first.findViewById(R.id.code_value)).getText().toString());
        first.findViewById(R.id.apply_voucher).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not deliver a finished activity's result, so the list's code and intent
        // are passed to the invoice screen by hand.
        shadowOf(a).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        waitFor("the voucher", () -> text(a, R.id.voucher_discount_text).length() > 0);
        assertEquals("WELCOME50", text(a, R.id.voucher_code_value));
        assertEquals("Voucher WELCOME50 applied: Rs. 100.0 cashback will be credited as Syvavo rupees after payment.",
                text(a, R.id.voucher_discount_text));
    }

    // J28: voucher details (nothing in the app starts it): Done gives the voucher back, Back gives nothing.
    @Test
    public void voucherDetails() {
        // The voucher is parsed from JSON, so only title, code and description are set.
        Voucher voucher = new Gson().fromJson("{\"title\":\"Flat 10% back\",\"code\":\"SAVE10\",\"description\":\"10% cashback up to Rs. 50\"}", Voucher.class);
        VoucherDetailsActivity details = start(VoucherDetailsActivity.class, new Intent().putExtra("voucher", voucher));
        assertEquals("Flat 10% back", text(details, R.id.title_value));
        assertEquals("SAVE10", text(details, R.id.code_value));
        assertEquals("10% cashback up to Rs. 50", text(details, R.id.description_value));
        tap(details, R.id.done);
        assertTrue(details.isFinishing());
        // Done finishes the screen with RESULT_OK and returns the same voucher in the voucher
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals("SAVE10", ((Voucher) shadowOf(details).getResultIntent().getParcelableExtra("voucher")).getCode());

        VoucherDetailsActivity other = start(VoucherDetailsActivity.class, new Intent().putExtra("voucher", voucher));
        tap(other, R.id.back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        // Back gives RESULT_CANCELED, and the result intent has no voucher in it.
        assertNull(shadowOf(other).getResultIntent().getParcelableExtra("voucher"));
    }

    // J27: rupees cannot go with cash; rupees that cover the bill pay it alone.
    @Test
    public void payWithRupeesOnly() throws Exception {
        // Under a default locale with decimal commas, the expected amounts still use a decimal
        // point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a device that writes decimal commas
        String key = userWithRupees().getString("auth_key");
        String invoice = invoiceFor(key, 101, 60);
        PaymentInvoiceActivity a = open(invoice);
        // The user holds 50 rupees, but only the payable 45.0 of the bill of 60 can be used, so
        // the rupee row shows 45.0.
        assertEquals("45.0", text(a, R.id.syvavo_rupees_value));
        // Rupees that pay it all leave nothing for the voucher's cashback.
        EditText code = a.findViewById(R.id.voucher_code_value);
        code.requestFocus();
        shadowOf(a).setCurrentFocus(code);
        code.setText("SAVE10");
        tap(a, R.id.voucher_use_button);
        waitFor("the voucher", () -> text(a, R.id.voucher_discount_text).length() > 0);
        // The 4.5 cashback becomes 0.0 when the bill is paid with rupees, so the message names
        // both amounts.
        assertEquals("Voucher SAVE10 applied: Rs. 4.5 cashback will be credited as Syvavo rupees after payment"
                + " (Rs. 0.0 if you pay with Syvavo rupees).", text(a, R.id.voucher_discount_text));

        // Cash is chosen and its warning confirmed; ticking rupees afterwards is refused, and the
        // payable amount stays 45.0.
        tap(a, R.id.cash_button);
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        tap(a, R.id.syvavo_rupees);
        assertEquals("Syvavo Rupees cannot be used with cash payment.", content(materialDialog()));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("45.0", text(a, R.id.total_payable_value));

        // With a debit card chosen, the rupees can be ticked: 45 rupees cover 45.0, the payable
        // amount drops to 0, and the payment methods are hidden.
        tap(a, R.id.debit_button);
        tap(a, R.id.syvavo_rupees);
        assertEquals("0", text(a, R.id.total_payable_value));
        assertEquals(View.GONE, a.findViewById(R.id.payment_container).getVisibility());
        tap(a, R.id.submit);
        waitFor("the payment", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Transaction was successful.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity receipt = next(a);
        assertEquals(PaymentDetailsActivity.class, receipt.getClass());
        // The receipt screen gets the payment method as an int extra, and this value must be 8
        // here.
        assertEquals(8, receipt.getIntent().getIntExtra("payment_method", -1));

        JSONObject paid = call("GET", "invoice/" + invoice, key, null);
        assertTrue(paid.getJSONObject("invoice").getBoolean("invoice_paid"));
        assertEquals("ONLINE_PAYMENT", paid.getJSONObject("invoice").getString("mode"));
        // 50 rupees held minus 45 spent leaves 5.
        assertEquals(5, paid.getDouble("user_syvavo_rupees"), 0.001);
    }

    // J27: no method chosen; card, netbanking and MobiKwik through the gateway, Paytm: all end unpaid; a bill paid meanwhile.
    @Test
    public void gatewaysLeaveTheBillUnpaid() throws Exception {
        String key = loggedInUser().getString("auth_key");
        String invoice = invoiceFor(key, 103, 1000);
        PaymentInvoiceActivity a = open(invoice);

        // Submitting before choosing a method only shows a toast and starts nothing.
        tap(a, R.id.submit);
        assertEquals("Choose a way to pay.", ShadowToast.getTextOfLatestToast());

        // Debit, netbanking and MobiKwik all open the same gateway activity class, so one loop
        // covers all three.
        for (int button : new int[]{R.id.debit_button, R.id.netbanking_button, R.id.mobikwik_wallet_button}) {
            tap(a, button);
            tap(a, R.id.submit);
            waitFor("the gateway", () -> shadowOf(a).peekNextStartedActivity() != null);
            Intent asked = shadowOf(a).peekNextStartedActivity();
            assertEquals("com.mobikwik.sdk.PaymentActivity", asked.getComponent().getClassName());
            Activity gateway = next(a);
            // The gateway finishes at once, and its result is passed back by hand to the invoice
            // screen.
            assertTrue(gateway.isFinishing());
            shadowOf(a).receiveResult(asked, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
            AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(failed.isShowing());
            assertEquals("Payment failed: the payment gateway is not available.",
                    ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
            assertEquals("Try again", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // Try again closes the failure dialog, so the next method starts from the invoice
            // screen.
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        tap(a, R.id.paytm_wallet_button);
        tap(a, R.id.submit);
        waitFor("Paytm", () -> "The payment did not go through.".equals(ShadowToast.getTextOfLatestToast()));
        // No attempt with any method marked the invoice paid.
        assertFalse(call("GET", "invoice/" + invoice, key, null).getJSONObject("invoice").getBoolean("invoice_paid"));

        // Paid in cash from another device in the meantime.
        call("PUT", "transaction/" + invoice, key, "{\"mode\":\"CASH\"}");
        tap(a, R.id.debit_button);
        tap(a, R.id.submit);
        // On submit, the app learns the invoice is already paid and refuses it, starting no
        // gateway.
        waitFor("the refusal", () -> "This invoice is already paid".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    // J38: the approval call decides the pay-later row; an authorization ends in the app's failure message.
    @Test
    public void payLaterIsNotApproved() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a device that writes decimal commas
        JSONObject user = loggedInUser();
        String invoice = invoiceFor(user.getString("auth_key"), 101, 1000);
        PaymentInvoiceActivity a = open(invoice);
        // Opening the invoice asks once for pay-later approval for this mobile number, and the
        // answer is not approved.
        assertEquals(1, approvalsAsked(user.getString("mobile")));
        // The SDK, set up at the start, sends the device's location with the first request.
        String mobile = user.getString("mobile");
        // The first request carries the phone number and the device's location, written with dots
        // and six decimals even under the German default.
        assertTrue(console().lines().anyMatch(l -> l.contains("phone_number=" + mobile) && l.contains("SIMPL-USER-LOCATION=28.550000%2C77.200000")));
        // Without approval, the pay-later row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.pay_later_container).getVisibility());

        // The row's own handler (only an approved user sees the row): the SDK asks again, is refused, opens no page.
        tap(a, R.id.pay_later_container);
        waitFor("the refusal", () -> "Error occurred while paying with Simpl.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, approvalsAsked(user.getString("mobile")));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(call("GET", "invoice/" + invoice, user.getString("auth_key"), null).getJSONObject("invoice").getBoolean("invoice_paid"));

        // A bill whose paise a float does not hold exactly is still asked for to the paisa.
        tap(a, R.id.total_amount_value);
        ((EditText) materialDialog().getCustomView().findViewById(R.id.total_payable_amount)).setText("164.6");
        materialDialog().getCustomView().findViewById(R.id.ok).performClick();
        waitFor("the new amount", () -> "123.45".equals(text(a, R.id.total_payable_value)));
        tap(a, R.id.pay_later_container);
        // The float nearest 123.45 is slightly below it, so 123.45 times 100 truncates to 12344;
        // the log must show 12345, which needs rounding to the nearest paisa.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag(PaymentInvoiceFragment.TAG).stream().anyMatch(l -> l.msg.equals("Paying 12345 paise")));
    }

    // J29: the receipt of a paid bill: details, copy the code, deal notes, and a rating that closes it.
    @Test
    public void receiptAndRating() throws Exception {
        String key = loggedInUser().getString("auth_key");
        String invoice = invoiceFor(key, 101, 1000);
        // The voucher is applied and the invoice paid in cash directly on the server, so the
        // receipt shows an invoice paid elsewhere.
        call("PUT", "invoice/" + invoice + "/voucher/SAVE10", key, null);
        String transaction = call("PUT", "transaction/" + invoice, key, "{\"mode\":\"CASH\",\"voucher_code\":\"SAVE10\"}")
                .getJSONObject("transaction").getString("id");
        JSONObject paid = call("GET", "invoice/" + invoice, key, null).getJSONObject("invoice");

        PaymentDetailsActivity receipt = start(PaymentDetailsActivity.class, new Intent().putExtra("invoice_id", invoice)
                .putExtra("transaction_id", transaction).putExtra("payment_method", 0).putExtra("paid_amount", 750f).putExtra("cashback", 50f));
        waitFor("the invoice", () -> text(receipt, R.id.restaurant_name).length() > 0);
        assertEquals("Olive Courtyard", text(receipt, R.id.restaurant_name));
        assertEquals("Rs. 750.00", text(receipt, R.id.payment_amount));
        assertEquals("Using CASH", text(receipt, R.id.payment_method_text));
        assertEquals(transaction, text(receipt, R.id.transaction_id_value));
        assertEquals(paid.getString("coupon_code"), text(receipt, R.id.code));
        assertTrue(text(receipt, R.id.post_copoun_application_message).startsWith("Voucher SAVE10 applied"));

        // A long press on the coupon code copies it to the clipboard and confirms with a toast.
        receipt.findViewById(R.id.code).performLongClick();
        assertEquals("Code copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(paid.getString("coupon_code"), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        tap(receipt, R.id.deal_details);
        View notes = materialDialog().getCustomView();
        // The deal notes are shown one per line, each starting with a dash and ending with a
        // newline.
        assertEquals("- Valid for a table of up to 6.\n- Not valid with other offers.\n", ((TextView) notes.findViewById(R.id.message)).getText().toString());
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();

        ((RatingBar) receipt.findViewById(R.id.rating_bar)).setRating(4);
        tap(receipt, R.id.submit);
        // Sending the rating finishes the receipt screen.
        waitFor("the rating to be sent", receipt::isFinishing);
    }

    // J33: balance, history over two pages, learn more.
    @Test
    public void rupeesBalanceHistoryAndLearnMore() throws Exception {
        JSONObject user = loggedInUser();
        // Eleven friends sign up with the user's referral code, so 11 referral bonuses of 50 add
        // up to the Rs. 550.0 below.
        for (int i = 0; i < 11; i++) {
            call("POST", "user", null, new JSONObject().put("name", "Friend " + i).put("email", "friend" + i + user.getString("mobile") + "@example.com")
                    .put("password", "secret1").put("signup_referral_code", user.getString("referral_code")).toString());
        }
        SyvavoRupeesActivity a = start(SyvavoRupeesActivity.class, new Intent());
        ListView history = a.findViewById(R.id.transaction_list);
        // The first page holds 10 entries, so the eleventh needs a second page.
        waitFor("the first page", () -> history.getAdapter() != null && history.getAdapter().getCount() == 10);
        // Selecting index 9, the last row of the first page, makes the list load the next page.
        history.setSelection(9); // the user scrolls to the end
        waitFor("the second page", () -> history.getAdapter().getCount() == 11);
        assertEquals("Rs. 550.0", text(a, R.id.available_credit_value));
        assertEquals(View.GONE, a.findViewById(R.id.no_transaction).getVisibility());
        // Scrolling to row 10 lays out the eleventh entry, so its texts are on screen for shows.
        history.setSelection(10);
        idle();
        assertTrue(texts(a).toString(), shows(a, "Referral bonus for Friend 0") && shows(a, "50.0"));

        tap(a, R.id.learn_more);
        ListView terms = materialDialog().getCustomView().findViewById(R.id.list);
        // The learn-more list has three terms, and the second one is checked word for word.
        assertEquals(3, terms.getAdapter().getCount());
        assertEquals("Use them to pay any invoice in the app.", terms.getAdapter().getItem(1));

        // A new user: nothing earned yet.
        loggedInUser();
        SyvavoRupeesActivity empty = start(SyvavoRupeesActivity.class, new Intent());
        waitFor("the balance", () -> text(empty, R.id.available_credit_value).startsWith("Rs."));
        assertEquals("Rs. 0.0", text(empty, R.id.available_credit_value));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_transaction).getVisibility());
    }

    // J27: cash chosen after rupees were ticked unticks them, so the cash bill is not cut by rupees.
    @Test
    public void cashUnticksTheRupees() throws Exception {
        String key = userWithRupees().getString("auth_key");
        PaymentInvoiceActivity a = open(invoiceFor(key, 101, 200));
        tap(a, R.id.debit_button);
        tap(a, R.id.syvavo_rupees);
        // A bill of 200 is payable at 150.0, and the user's 50 rupees take it down to 100.00.
        assertEquals("100.00", text(a, R.id.total_payable_value));
        tap(a, R.id.cash_button);
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Choosing cash unticks the rupees, so the payable amount goes back to 150.0.
        assertEquals("150.0", text(a, R.id.total_payable_value));
        tap(a, R.id.syvavo_rupees);
        assertEquals("Syvavo Rupees cannot be used with cash payment.", content(materialDialog()));
    }

    // J28, J29, J33: an expired session: the voucher list says so; learn more and the receipt stay usable; turning the receipt counts its coupon once.
    @Test
    public void screensWhoseListFailed() throws Exception {
        String key = loggedInUser().getString("auth_key");
        String invoice = invoiceFor(key, 101, 1000);
        // Prefixing the key makes every server call in this test fail for an expired session.
        Preferences.SaveAuthKey(app, "expired" + key);
        VoucherListActivity vouchers = start(VoucherListActivity.class, new Intent().putExtra("invoice_id", invoice));
        waitFor("the refusal", () -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        // The voucher list stops its refresh spinner when the fetch fails.
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) vouchers.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        SyvavoRupeesActivity rupees = start(SyvavoRupeesActivity.class, new Intent());
        waitFor("the failed fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(rupees, R.id.learn_more);
        // With the fetch failed, learn more still opens, with an empty list.
        assertEquals(0, ((ListView) materialDialog().getCustomView().findViewById(R.id.list)).getAdapter().getCount());

        // The count starts at 2, so the end value shows how many times opening the receipt lowered
        // it.
        Preferences.SaveActiveCoupons(app, 2);
        org.robolectric.android.controller.ActivityController<PaymentDetailsActivity> receipt =
                Robolectric.buildActivity(PaymentDetailsActivity.class, new Intent().putExtra("invoice_id", invoice)).setup();
        waitFor("the failed fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        // No code was loaded, so the long press is not handled and nothing is copied.
        assertFalse(receipt.get().findViewById(R.id.code).performLongClick());
        receipt.recreate();
        waitFor("the failed fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Recreating the receipt runs its setup twice, yet the count drops only once, from 2 to 1.
        assertEquals(1, Preferences.GetActiveCoupons(app));
    }

    // ---- helpers

    /** Buys the deal and avails the coupon with the bill amount, as another device would; gives the invoice id. */
    private static String invoiceFor(String key, int deal, int bill) throws Exception {
        // Buying the deal gives a coupon, and availing it with the bill amount creates the
        // invoice; both calls use the same user's key.
        String coupon = call("POST", "deal/" + deal + "/buy", key, "{}").getJSONObject("coupon").getString("id");
        return call("PUT", "coupon/" + coupon + "/avail", key, "{\"amount\": " + bill + "}").getJSONObject("invoice").getString("id");
    }

    /** A new logged-in user with 50 rupees (a referral bonus). */
    private JSONObject userWithRupees() throws Exception {
        // The first user only provides a referral code. The second loggedInUser call makes a new
        // user, who then enters that code and is returned.
        String code = loggedInUser().getString("referral_code");
        JSONObject user = loggedInUser();
        call("PUT", "user/update_profile", user.getString("auth_key"), new JSONObject().put("signup_referral_code", code).toString());
        return user;
    }

    private PaymentInvoiceActivity open(String invoice) {
        PaymentInvoiceActivity a = start(PaymentInvoiceActivity.class, new Intent().putExtra("invoice_id", invoice));
        // The invoice has loaded once the restaurant name is filled and no dialog is still
        // showing.
        waitFor("the invoice", () -> text(a, R.id.name).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** Starts the service the app asked for, as the system would: only one the manifest declares. */
    private void startRequestedService(Class<? extends android.app.Service> type) {
        waitFor("a service start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // resolveService returns null for a service the manifest does not declare, so an
        // undeclared service fails here instead of being started.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(intent, 0));
        // The service is created and given one start command, with flags 0 and start id 1, as the
        // system would start it.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** A tap on a view of the activity; the main looper then runs, as between two real taps. */
    private static void tap(Activity a, int id) {
        // Unlike HomeTest's tap, the return value of performClick is not checked, so a view with
        // no listener passes.
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest dialog only when it is a MaterialDialog that is still showing; a
     * dismissed or other dialog fails the test.
     */
    private static MaterialDialog materialDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", d instanceof MaterialDialog && d.isShowing());
        return (MaterialDialog) d;
    }

    private static String content(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    private static String console() {
        // The server's log is read from the test.console system property; its toString gives the
        // text the assertions search.
        return System.getProperties().get("test.console").toString();
    }

    /** How many pay-later approvals the stand-in refused for this number. */
    private static long approvalsAsked(String mobile) {
        // Counts only refused approvals; the \b after the number keeps a longer number that starts
        // with the same digits from matching.
        return console().lines().filter(l -> l.startsWith("[paylater] approval asked:") && l.matches(".*phone_number=" + mobile + "\\b.*")
                && l.endsWith("-> not approved")).count();
    }

    // J33: a device that writes decimals with a comma reads the rupee balance.
    @Test
    @Config(qualifiers = "de-rDE")
    public void rupeesUnderACommaLocale() throws Exception {
        // Only the side effect is needed: the logged-in user ends up with a 50-rupee bonus.
        userWithRupees();
        SyvavoRupeesActivity r = start(SyvavoRupeesActivity.class, new Intent());
        waitFor("the balance", () -> text(r, R.id.available_credit_value).startsWith("Rs."));
        // Under a German resource locale the balance still shows a decimal point.
        assertEquals("Rs. 50.0", text(r, R.id.available_credit_value));
    }
}
