/*
 * Robolectric tests for the coupon screens: the list, details, the restaurant-use dialog, the paid
 * invoice, the active-coupon check and the pay-now reminder. Each test logs a user in and sets up
 * server state directly through the buy, avail and pay helpers. It then opens a screen, drives it
 * with clicks and waits with until for replies that arrive asynchronously. The test ends by
 * checking the screen, the started intents, toasts and dialogs against what the server reports
 * through the coupon helper. The helpers at the end do the waiting, scrolling and dialog lookup
 * that the tests share.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Deal;
import com.syvavo.android.receivers.PayNowReceiver;
import com.syvavo.android.utils.CallbackHandler;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.ActiveCouponsCheckActivity;
import com.syvavo.android.views.activities.CouponDetailsActivity;
import com.syvavo.android.views.activities.CouponListActivity;
import com.syvavo.android.views.activities.InvoiceActivity;
import com.syvavo.android.views.activities.PastOrdersActivity;
import com.syvavo.android.views.activities.PaymentInvoiceActivity;
import com.syvavo.android.views.activities.RestaurantDetailsActivity;
import com.syvavo.android.views.views.RestaurantUseOnlyDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J23-J26, J35, J37: coupons, coupon details, restaurant use, paid invoice, active check, pay-now reminder. */
public class CouponTest extends AppTest {

    // J23: the list shows active and used coupons; copy code, deal details, cancel with feedback.
    @Test
    public void couponListCopiesShowsDetailsAndCancelsWithFeedback() throws Exception {
        // The auth key from the login is passed to every server helper, so setup calls act for the
        // same user as the app.
        String key = loggedInUser().getString("auth_key");
        JSONObject active = buy(key, "101");
        JSONObject used = buy(key, "103");
        // Availing and then paying marks the second coupon as used. The server's discount turns
        // the 500 sent into the 400 checked below, so the list has one current and one used
        // coupon.
        pay(key, avail(key, used.getString("id"), 500).getString("id"));

        CouponListActivity list = start(CouponListActivity.class, Intents.CouponsList());
        // Waiting for the active row also waits for the list to load, so the section checks below
        // see real data.
        View activeRow = row(list, active.getString("coupon_code"));
        assertTrue(texts(list).toString(), shows(list, "CURRENT"));
        assertTrue(shows(list, "Olive Courtyard"));

        // A long click on the code copies it, and the clipboard's first item must equal the coupon
        // code exactly.
        activeRow.findViewById(R.id.code).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(active.getString("coupon_code"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied to clipboard", ShadowToast.getTextOfLatestToast());

        View usedRow = row(list, used.getString("coupon_code"));
        assertTrue(shows(list, "1 USED"));
        List<String> usedTexts = new ArrayList<>();
        collect(usedRow, usedTexts);
        assertTrue(usedTexts.toString(), String.join(" ", usedTexts).contains("Amount paid Rs. 400.00"));
        // The deal-details link shows on the used row, and clicking it opens a dialog that lists
        // the deal's terms line by line.
        assertEquals(View.VISIBLE, usedRow.findViewById(R.id.deal_details).getVisibility());
        usedRow.findViewById(R.id.deal_details).performClick();
        idle();
        MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(details).toString(), dialogTexts(details).contains("Deal details"));
        assertTrue(dialogTexts(details).contains("- Valid on a la carte only.\n"));
        details.getActionButton(DialogAction.POSITIVE).performClick();

        // The row is looked up again rather than reusing activeRow, because scrolling to the used
        // row may have recycled the earlier view.
        row(list, active.getString("coupon_code")).findViewById(R.id.cancel_coupon).performClick();
        MaterialDialog feedback = dialogWith(R.id.changed_mind);
        feedback.getCustomView().findViewById(R.id.changed_mind).performClick();
        dialogWith(R.id.feedback_recorded);
        // Choosing a reason leaves the server showing the coupon with state 5, which this test and
        // couponDetailsCancelWithFeedback both read as cancelled.
        assertEquals(5, coupon(key, active.getString("id")).getInt("state"));
        String code = active.getString("coupon_code");
        // The code is copied into a local for the lambda. The row leaves the list only after the
        // reload, so the test waits instead of checking at once.
        until("the cancelled row to go", () -> findRow(list, code) == null);
        assertTrue(shows(list, used.getString("coupon_code")));
    }

    // J23: pay now avails a coupon without an invoice (bill amount typed, or the prepayment) and opens an existing one.
    @Test
    public void payNowAvailsOrOpensTheInvoice() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject free = buy(key, "101");
        JSONObject prepaid = buy(key, "104");

        CouponListActivity list = start(CouponListActivity.class, Intents.CouponsList());
        row(list, free.getString("coupon_code")).findViewById(R.id.pay_now).performClick();
        // Coupon 101 has no invoice yet, so pay now asks for the bill amount first.
        MaterialDialog amount = dialogWith(R.id.total_payable_amount);
        EditText field = amount.getCustomView().findViewById(R.id.total_payable_amount);
        // Both bounds are tried before a valid amount. At 0 and at 60000 no request is made, and
        // only the field's error changes.
        field.setText("0");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        assertEquals("Amount should be greater than 1", String.valueOf(field.getError()));
        field.setText("60000");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        assertEquals("Amount should be less than 50000", String.valueOf(field.getError()));
        field.setText("400");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        Intent opened = started(list, PaymentInvoiceActivity.class);
        // 400 typed on deal 101 gives an invoice of 300 on the server, the 25% off that its
        // details screen shows.
        JSONObject invoice = coupon(key, free.getString("id")).getJSONObject("invoice");
        assertEquals(invoice.getString("id"), opened.getStringExtra("invoice_id"));
        assertEquals(300.0, invoice.getDouble("amount"), 0.001);

        // The prepaid coupon skips the amount dialog and opens an invoice for its fixed price,
        // 399, at once.
        row(list, prepaid.getString("coupon_code")).findViewById(R.id.pay_now).performClick();
        opened = started(list, PaymentInvoiceActivity.class);
        invoice = coupon(key, prepaid.getString("id")).getJSONObject("invoice");
        assertEquals(invoice.getString("id"), opened.getStringExtra("invoice_id"));
        assertEquals(399.0, invoice.getDouble("amount"), 0.001);

        // Back on the list, the prepaid coupon now carries its invoice: pay now opens that one.
        CouponListActivity again = start(CouponListActivity.class, Intents.CouponsList());
        row(again, prepaid.getString("coupon_code")).findViewById(R.id.pay_now).performClick();
        assertEquals(invoice.getString("id"), started(again, PaymentInvoiceActivity.class).getStringExtra("invoice_id"));
        assertEquals(invoice.getString("id"), coupon(key, prepaid.getString("id")).getJSONObject("invoice").getString("id"));
    }

    // J23: a coupon used or cancelled on another device since the list loaded: the server's refusal is shown.
    @Test
    public void couponChangedElsewhereShowsTheServersRefusal() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject paidElsewhere = buy(key, "102");
        JSONObject cancelledElsewhere = buy(key, "105");
        CouponListActivity list = start(CouponListActivity.class, Intents.CouponsList());
        // Both rows are captured before the server-side changes, so the list still holds the stale
        // state that the app acts on.
        View paidRow = row(list, paidElsewhere.getString("coupon_code"));
        View cancelledRow = row(list, cancelledElsewhere.getString("coupon_code"));
        pay(key, avail(key, paidElsewhere.getString("id"), 200).getString("id"));
        call("PUT", "coupon/" + cancelledElsewhere.getString("id") + "/cancel", key, "{}");

        paidRow.findViewById(R.id.cancel_coupon).performClick();
        // The cancel request is refused, and the server's message reaches a toast instead of the
        // feedback dialog.
        toast("This coupon can no longer be cancelled");
        assertFalse("no feedback is asked", ShadowDialog.getLatestDialog().isShowing());

        cancelledRow.findViewById(R.id.pay_now).performClick();
        MaterialDialog amount = dialogWith(R.id.total_payable_amount);
        ((EditText) amount.getCustomView().findViewById(R.id.total_payable_amount)).setText("300");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        toast("This coupon has already been used or cancelled");
        // After the refusal no activity is started, so no invoice screen opens.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // J23: used coupons come ten a page; scrolling to the end loads the next (PastOrdersActivity hosts the same list).
    @Test
    public void pastOrdersPageThroughUsedCoupons() throws Exception {
        String key = loggedInUser().getString("auth_key");
        String[] deals = {"101", "103", "105", "107", "102"};
        List<String> codes = new ArrayList<>();
        // Eleven coupons are bought and used, one more than a page. The deals cycle through the
        // five ids, so 11 purchases use 101 twice and 103 twice.
        for (int i = 0; i < 11; i++) {
            JSONObject c = buy(key, deals[i % deals.length]);
            pay(key, avail(key, c.getString("id"), 100).getString("id"));
            codes.add(c.getString("coupon_code"));
        }
        PastOrdersActivity orders = start(PastOrdersActivity.class, new Intent(app, PastOrdersActivity.class));
        // codes.get(10) is the newest coupon. Waiting for its row waits for the first page to
        // load.
        row(orders, codes.get(10));
        // Position 0 is the section header, whose state text counts all used coupons, 11, not just
        // the ten loaded.
        assertEquals("11 USED", ((TextView) ((ListView) orders.findViewById(R.id.list)).getAdapter()
                .getView(0, null, orders.findViewById(R.id.list)).findViewById(R.id.coupon_state)).getText().toString());
        ListView list = orders.findViewById(R.id.list);
        assertEquals("more to come", 1, list.getFooterViewsCount());
        // After the first page the list holds 1 header plus 10 rows, 11 items, and a loading
        // footer.
        assertEquals("a header and the first ten", 11, list.getCount() - list.getFooterViewsCount());
        list.setSelection(0);
        // Each pass scrolls 60 pixels toward the end, which triggers the next page load.
        // codes.get(0), the oldest coupon, arrives only on the second page.
        until("the second page", () -> {
            list.scrollListBy(60);
            return findRow(orders, codes.get(0)) != null;
        });
        assertEquals("the last page: nothing more to come", 0, list.getFooterViewsCount());
        // Header plus 11 coupons makes 12. No footer remains, so no row was loaded twice.
        assertEquals("each coupon once", 12, list.getCount());
    }

    // J24: coupon details: avail with a bill amount opens the invoice; out-of-range amounts are refused.
    @Test
    public void couponDetailsAvailsWithTheBillAmount() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "101");
        // model re-reads the coupon from the server, so the screen gets the same fields that the
        // app receives.
        CouponDetailsActivity details = start(CouponDetailsActivity.class, Intents.CouponDetails(model(key, c)));
        assertTrue(texts(details).toString(), shows(details, "Olive Courtyard"));
        assertTrue(shows(details, "Hauz Khas , New Delhi"));
        assertTrue(shows(details, c.getString("coupon_code")));
        assertTrue(shows(details, "25% off on total bill"));
        assertTrue(shows(details, "On dine-in, for Food & Beverages"));

        details.findViewById(R.id.done_coupon).performClick();
        MaterialDialog amount = dialogWith(R.id.total_payable_amount);
        EditText field = amount.getCustomView().findViewById(R.id.total_payable_amount);
        // 0.5 and 50000.5 fall just outside the range from 1 to 50000. No invoice may exist after
        // either.
        field.setText("0.5");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        assertEquals("Amount should be greater than 1", String.valueOf(field.getError()));
        field.setText("50000.5");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        assertEquals("Amount should be less than 50000", String.valueOf(field.getError()));
        assertFalse(coupon(key, c.getString("id")).has("invoice"));
        field.setText("250");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        Intent opened = started(details, PaymentInvoiceActivity.class);
        JSONObject invoice = coupon(key, c.getString("id")).getJSONObject("invoice");
        assertEquals(invoice.getString("id"), opened.getStringExtra("invoice_id"));
        // 250 at 25% off gives 187.5, and the details screen closes once the invoice screen opens.
        assertEquals(187.5, invoice.getDouble("amount"), 0.001);
        assertTrue(details.isFinishing());
    }

    // J24: cancel asks why; a cash amount below 1 is refused, then the feedback is sent and the screen closes.
    @Test
    public void couponDetailsCancelWithFeedback() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "102");
        CouponDetailsActivity details = start(CouponDetailsActivity.class, Intents.CouponDetails(model(key, c)));
        details.findViewById(R.id.delete).performClick();
        MaterialDialog feedback = dialogWith(R.id.paid_cash);
        View v = feedback.getCustomView();
        // The amount field stays hidden until the paid-cash reason is picked.
        assertEquals(View.GONE, v.findViewById(R.id.amount_container).getVisibility());
        v.findViewById(R.id.paid_cash).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.amount_container).getVisibility());
        EditText amount = v.findViewById(R.id.amount);
        amount.setText("0");
        v.findViewById(R.id.amount_ok).performClick();
        // An amount below 1 shows an error and keeps the dialog open, so the feedback is not sent.
        assertEquals("Amount should be greater than 1", String.valueOf(amount.getError()));
        assertTrue(feedback.isShowing());
        amount.setText("350");
        v.findViewById(R.id.amount_ok).performClick();
        MaterialDialog thanks = dialogWith(R.id.feedback_recorded);
        // The cancel reaches the server, state 5, before the thanks dialog is dismissed.
        // Dismissing the thanks dialog then closes the screen.
        assertEquals(5, coupon(key, c.getString("id")).getInt("state"));
        thanks.dismiss();
        idle();
        assertTrue(details.isFinishing());
    }

    // J24: call offers support or the restaurant's first number; map opens the address where a maps app exists.
    @Test
    public void couponDetailsCallsAndMaps() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "101");
        CouponDetailsActivity details = start(CouponDetailsActivity.class, Intents.CouponDetails(model(key, c)));
        details.findViewById(R.id.call_restaurant).performClick();
        idle();
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = choice.getListView();
        // Option 1 is picked from the call choice, and the dial intent must carry that number as a
        // tel URI with ACTION_VIEW.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        idle();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+911126511111", dial.getData().getSchemeSpecificPart());

        details.findViewById(R.id.map).performClick();
        idle();
        // With no activity resolving a geo intent, the map click starts nothing.
        assertNull("no maps app: nothing opens", shadowOf(details).getNextStartedActivity());
        // The device gets a maps app that shows places.
        android.content.ComponentName maps = new android.content.ComponentName("com.example.maps", "com.example.maps.Map");
        // A component is registered with a filter for ACTION_VIEW, DEFAULT and the geo scheme, so
        // the package manager can now resolve the map intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        details.findViewById(R.id.map).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertNotNull("the maps app opens", map);
        // The pattern fixes the coordinates' leading digits but allows any further decimals. The
        // restaurant name appears URL-encoded in the query.
        assertTrue(map.getDataString(), map.getDataString().matches("geo:0,0\\?q=28\\.553\\d*,77\\.19\\d*\\(Olive%20Courtyard\\)"));
    }

    // J24: an expired session and a coupon cancelled elsewhere: the server's message is shown, the screen stays.
    @Test
    public void couponDetailsShowsServerErrors() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "103");
        CouponDetailsActivity details = start(CouponDetailsActivity.class, Intents.CouponDetails(model(key, c)));
        // Prefixing the key makes the server reject it, so the avail fails with the session
        // message.
        Preferences.SaveAuthKey(app, "expired" + key);
        details.findViewById(R.id.done_coupon).performClick();
        MaterialDialog amount = dialogWith(R.id.total_payable_amount);
        ((EditText) amount.getCustomView().findViewById(R.id.total_payable_amount)).setText("300");
        amount.getCustomView().findViewById(R.id.ok).performClick();
        toast("Session expired");
        assertFalse(details.isFinishing());
        // A failed avail leaves the coupon without an invoice and the screen open.
        assertFalse(coupon(key, c.getString("id")).has("invoice"));

        // The real key is restored before the server-side cancel, so the delete is refused as a
        // stale coupon and not as a bad session.
        Preferences.SaveAuthKey(app, key);
        call("PUT", "coupon/" + c.getString("id") + "/cancel", key, "{}");
        details.findViewById(R.id.delete).performClick();
        toast("This coupon can no longer be cancelled");
        assertFalse(details.isFinishing());
    }

    // J25: the restaurant-use dialog needs an amount of at least 1, then avails the coupon and opens the invoice.
    @Test
    public void restaurantUseDialogAvailsWithTheAmount() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "101");
        Coupon coupon = model(key, c);
        CouponDetailsActivity host = start(CouponDetailsActivity.class, Intents.CouponDetails(coupon));

        // An empty amount gives "Required", and 0.5 gives the dialog's own wording, "must be
        // greater than 1". Neither reaches the server.
        EditText amount = useDialog(host, coupon, "", "1234");
        assertEquals("Required", String.valueOf(amount.getError()));
        assertTrue("the dialog stays to show why", ShadowDialog.getLatestDialog().isShowing());
        amount = useDialog(host, coupon, "0.5", "1234");
        assertEquals("Amount must be greater than 1", String.valueOf(amount.getError()));
        assertFalse(coupon(key, c.getString("id")).has("invoice"));

        // 640 on deal 101 gives an invoice of 480. The host closes after the invoice screen opens.
        useDialog(host, coupon, "640", "1234");
        Intent opened = started(host, PaymentInvoiceActivity.class);
        JSONObject invoice = coupon(key, c.getString("id")).getJSONObject("invoice");
        assertEquals(invoice.getString("id"), opened.getStringExtra("invoice_id"));
        assertEquals(480.0, invoice.getDouble("amount"), 0.001);
        assertTrue(host.isFinishing());
    }

    // J25: a coupon already used elsewhere: the refusal is shown and nothing opens.
    @Test
    public void restaurantUseDialogShowsTheRefusal() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "107");
        Coupon coupon = model(key, c);
        CouponDetailsActivity host = start(CouponDetailsActivity.class, Intents.CouponDetails(coupon));
        // The cancel goes straight to the server after the screen has loaded the coupon, so the
        // dialog acts on a stale coupon.
        call("PUT", "coupon/" + c.getString("id") + "/cancel", key, "{}");
        // The refusal asserted below comes from the server after Done is pressed with an empty
        // pin.
        useDialog(host, coupon, "300", "");
        toast("This coupon has already been used or cancelled");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }

    // J26: a paid prepaid coupon stays current with its code shown; a tap opens its paid invoice, which a rating closes.
    @Test
    public void paidInvoiceShowsAndTakesARating() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "104");
        // The avail amount matches the prepaid price of 399, and paying in cash makes the invoice
        // paid.
        String invoiceId = avail(key, c.getString("id"), 399).getString("id");
        pay(key, invoiceId);
        CouponListActivity list = start(CouponListActivity.class, Intents.CouponsList());
        View paidRow = row(list, c.getString("coupon_code"));
        // Once paid, the prepaid coupon's code is still visible on the list.
        assertEquals(View.VISIBLE, paidRow.findViewById(R.id.coupon_code_container).getVisibility());
        // Tapping the row opens the invoice screen with the invoice id, not the details screen.
        paidRow.performClick();
        Intent opened = started(list, InvoiceActivity.class);
        assertEquals(invoiceId, opened.getStringExtra("invoice_id"));
        InvoiceActivity invoice = start(InvoiceActivity.class, opened);
        // The invoice loads asynchronously, so its restaurant name is awaited before the other
        // texts are checked.
        until("the invoice", () -> shows(invoice, "Spice Route Kitchen"));
        assertTrue(texts(invoice).toString(), shows(invoice, "Rs. 399.00"));
        assertTrue(shows(invoice, "50% off on lunch buffet"));
        ((RatingBar) invoice.findViewById(R.id.rating_bar)).setRating(4);
        invoice.findViewById(R.id.submit).performClick();
        until("the screen to close", invoice::isFinishing);
    }

    // J26: another user's invoice and an expired session are refused with the server's message.
    @Test
    public void invoiceRefusedForAnotherUserOrAnExpiredSession() throws Exception {
        String owner = loggedInUser().getString("auth_key");
        JSONObject c = buy(owner, "105");
        String invoiceId = avail(owner, c.getString("id"), 300).getString("id");
        // This second login replaces the session, so the invoice now belongs to another user and
        // the server answers not found.
        loggedInUser();
        InvoiceActivity other = start(InvoiceActivity.class, Intents.Invoice(invoiceId));
        toast("Invoice not found");
        assertFalse(shows(other, "Dragon Wok"));
        // With no invoice loaded, submit sends nothing and the screen stays open.
        other.findViewById(R.id.submit).performClick();
        assertFalse("no invoice: no rating sent", other.isFinishing());

        // The owner's key is made invalid, so even the owner is refused with the session message.
        Preferences.SaveAuthKey(app, "expired" + owner);
        start(InvoiceActivity.class, Intents.Invoice(invoiceId));
        toast("Session expired");
    }

    // J35: the check answers OK only for a logged-in user with an active coupon.
    @Test
    public void activeCouponsCheckAnswersByTheActiveCoupons() throws Exception {
        String key = loggedInUser().getString("auth_key");
        // A fresh user has no coupons, so the check cancels.
        assertEquals(Activity.RESULT_CANCELED, check());
        buy(key, "102");
        assertEquals(Activity.RESULT_OK, check());
        // A rejected key cancels as well, even though a coupon exists.
        Preferences.SaveAuthKey(app, "expired" + key);
        assertEquals(Activity.RESULT_CANCELED, check());
        Preferences.SaveAuthKey(app, key);
        // With a valid key but the logged-in flag cleared, the check still cancels.
        Preferences.SaveIsLoggedIn(app, false);
        assertEquals(Activity.RESULT_CANCELED, check());
    }

    // J37: buying a prepaid deal schedules a reminder in 15 minutes; it notifies and opens the coupon.
    @Test
    public void prepaidPurchaseRemindsToPayIn15Minutes() throws Exception {
        String key = loggedInUser().getString("auth_key");
        RestaurantDetailsActivity restaurant = start(RestaurantDetailsActivity.class, Intents.RestaurantDetails("r2", 1));
        // The deal card is found through its buy button's text. The button's parent's parent is
        // the card that holds the quantity field.
        until("the deals", () -> avail(restaurant, "Pay Rs. 399.0") != null);
        View card = (View) avail(restaurant, "Pay Rs. 399.0").getParent().getParent();
        ((EditText) card.findViewById(R.id.no_of_coupons)).setText("1");
        // The time is taken before the click, so the alarm's trigger time minus this value is at
        // least the full delay.
        long bought = System.currentTimeMillis();
        card.findViewById(R.id.avail_now).performClick();
        // Confirming the purchase dialog buys the deal and opens the payment screen.
        latestMaterial().getActionButton(DialogAction.POSITIVE).performClick();
        started(restaurant, PaymentInvoiceActivity.class);
        // The user's only active coupon is the one just bought, so index 0 is it.
        JSONObject coupon = call("GET", "coupons/active", key, null).getJSONArray("active_coupons").getJSONObject(0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // The scheduled alarms are scanned for one whose pending intent targets PayNowReceiver.
        // The last match wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && PayNowReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = a;
            }
        }
        assertNotNull("the reminder is set", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        long in = alarm.triggerAtTime - bought;
        // The window from 15 to 16 minutes allows for time passing between the click and the
        // scheduling.
        assertTrue("fires in " + in + " ms", in >= 15 * 60 * 1000 && in < 16 * 60 * 1000);

        // Firing the alarm runs the receiver. Idling lets it post the notification.
        alarms.fireAlarm(alarm);
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Your coupon at Spice Route Kitchen", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Tap to pay now and avail coupon " + coupon.getString("coupon_code"),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification's tap intent opens CouponDetailsActivity. Starting that intent directly
        // checks that it carries the bought coupon.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CouponDetailsActivity.class.getName(), tap.getComponent().getClassName());
        CouponDetailsActivity details = start(CouponDetailsActivity.class, tap);
        assertTrue(texts(details).toString(), shows(details, "Spice Route Kitchen"));
        assertTrue(shows(details, "50% off on lunch buffet"));
    }

    // J24: a coupon that runs for days more shows all the hours left.
    @Test
    public void couponDetailsShowAllTheHoursLeft() throws Exception {
        String key = loggedInUser().getString("auth_key");
        // The coupon is re-read from the server so its JSON has every field, and only the expiry
        // is replaced before Gson builds the model.
        JSONObject c = coupon(key, buy(key, "101").getString("id"));
        c.put("expires_on", org.joda.time.DateTime.now().plusHours(51).plusMinutes(30).toString());
        CouponDetailsActivity details = start(CouponDetailsActivity.class, Intents.CouponDetails(new Gson().fromJson(c.toString(), Coupon.class)));
        // 51 hours 30 minutes appears as 51 hours, not wrapped into days.
        assertTrue(texts(details).toString(), shows(details, "Coupon expires in \n 51 hours"));
    }

    // ---- helpers ----

    private static JSONObject buy(String key, String deal) throws JSONException {
        // Every setup helper asserts success, with the full reply as the failure message, so a
        // server refusal fails the test at the point of setup.
        JSONObject reply = call("POST", "deal/" + deal + "/buy", key, "{}");
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("coupon");
    }

    private static JSONObject avail(String key, String coupon, double amount) throws JSONException {
        // The payable amount and the bill amount are sent equal. The reply's invoice carries the
        // id and the discounted amount.
        JSONObject reply = call("PUT", "coupon/" + coupon + "/avail?app_payment_enable=true", key,
                "{\"payable\":" + amount + ",\"amount\":" + amount + "}");
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("invoice");
    }

    private static void pay(String key, String invoice) throws JSONException {
        // Paying in cash settles the invoice and marks the coupon used.
        JSONObject reply = call("PUT", "transaction/" + invoice, key, "{\"mode\":\"CASH\"}");
        assertTrue(reply.toString(), reply.getBoolean("success"));
    }

    private static JSONObject coupon(String key, String id) throws JSONException {
        // Reads the coupon as the server holds it now. Tests use it to check state, invoice and
        // amounts after UI actions.
        return call("GET", "coupon/" + id, key, null).getJSONObject("coupon");
    }

    /** The coupon as the app reads it from the server. */
    private static Coupon model(String key, JSONObject c) throws JSONException {
        // The coupon is fetched again instead of using the buy reply, so the model holds the
        // server's full record.
        return new Gson().fromJson(coupon(key, c.getString("id")).toString(), Coupon.class);
    }

    private int check() {
        // The activity finishes on its own after asking the server. Its result code is read only
        // once finishing is seen.
        ActiveCouponsCheckActivity check = start(ActiveCouponsCheckActivity.class, new Intent(app, ActiveCouponsCheckActivity.class));
        until("the answer", check::isFinishing);
        return shadowOf(check).getResultCode();
    }

    /** Shows the restaurant-use dialog, fills it in and presses Done; gives its amount field. */
    private EditText useDialog(Activity host, Coupon coupon, String amount, String pin) {
        // The dialog is shown on the given host. Idling lets it appear before ShadowDialog returns
        // it as the latest dialog.
        RestaurantUseOnlyDialog.showDialog(host, new CallbackHandler(), coupon, true);
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.total_payable_amount);
        field.setText(amount);
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        // Pressing the positive button runs the validation or the request. The amount field is
        // returned so callers can read its error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return field;
    }

    private void toast(String expected) {
        try {
            // until waits for the toast to show. If it times out, assertEquals fails again and
            // reports the actual text of the latest toast.
            until("the toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    private Intent started(Activity from, Class<?> type) {
        // peek waits without consuming. get then takes that intent, so the next call sees the
        // following start.
        until(type.getSimpleName() + " to open", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MaterialDialog latestMaterial() {
        // Also requires the dialog to be showing, so a dismissed dialog from an earlier step is
        // not returned.
        until("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the shown dialog whose custom view holds the given view. */
    private MaterialDialog dialogWith(int id) {
        // Matching a view inside the custom view tells this dialog apart from earlier
        // MaterialDialogs that are still the latest one.
        until("a dialog with " + app.getResources().getResourceEntryName(id), () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getCustomView() != null
                    && ((MaterialDialog) d).getCustomView().findViewById(id) != null;
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> dialogTexts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        // Walks the whole window, title and buttons included, not just the custom view.
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** The shown coupon row with this code, scrolling the list to it; fails if the list never shows it. */
    private View row(Activity activity, String code) {
        ListView list = activity.findViewById(R.id.list);
        // The row is searched for with scrolling, because the list only holds views for the
        // positions on screen.
        until("the row of " + code, () -> findRowAnywhere(list, code) != null);
        return findRowAnywhere(list, code);
    }

    private View findRowAnywhere(ListView list, String code) {
        View found = findRow(list, code);
        // Each position is selected in turn and the main looper idled for 50 ms so the list lays
        // out. The loop stops at the first match or after the last position.
        for (int p = 0; found == null && p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            found = findRow(list, code);
        }
        return found;
    }

    private static View findRow(Activity activity, String code) {
        return findRow((ListView) activity.findViewById(R.id.list), code);
    }

    /**
     * Only the list's current children are checked. Header and footer views have no code view, so
     * the instanceof check skips them.
     */
    private static View findRow(ListView list, String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View code1 = list.getChildAt(i).findViewById(R.id.code);
            // contentEquals compares the code against the TextView's CharSequence without
            // converting it to a String.
            if (code1 instanceof TextView && code.contentEquals(((TextView) code1).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The deal card's buy button showing this text. */
    private static TextView avail(Activity activity, String text) {
        ArrayList<View> all = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(all, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : all) {
            if (v.getId() == R.id.avail_now && v.isShown()) {
                return (TextView) v;
            }
        }
        return null;
    }

    // J23: a recycled row shows its own coupon's expiry, in whole hours past a day, in both sections.
    @Test
    public void recycledCouponRowsShowTheirOwnExpiry() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = coupon(key, buy(key, "101").getString("id"));
        // c.put changes c in place, but Gson builds each model at once, so expired keeps the past
        // time before later overwrites it.
        Coupon expired = new Gson().fromJson(c.put("expires_on", java.time.OffsetDateTime.now().minusHours(1).toString()).toString(), Coupon.class);
        // 24 hours 30 minutes plus 30 seconds keeps the shown minutes at 30 while time passes
        // before rendering.
        Coupon later = new Gson().fromJson(c.put("expires_on", java.time.OffsetDateTime.now().plusMinutes(24 * 60 + 30).plusSeconds(30).toString()).toString(), Coupon.class);
        CouponListActivity list = start(CouponListActivity.class, Intents.CouponsList());
        ListView parent = list.findViewById(R.id.list);
        com.syvavo.android.adapters.CouponsAdapter adapter = new com.syvavo.android.adapters.CouponsAdapter(list, new CallbackHandler(), parent);
        // The same two coupons fill both sections. With a header in front of each section,
        // positions 1 and 4 hold the expired coupon and positions 2 and 5 the later one.
        adapter.setItems(new ArrayList<>(List.of(expired, later)), new ArrayList<>(List.of(expired, later)));
        for (int first : new int[]{1, 4}) {
            // The expired row is built first, then passed back as the recycled view for the next
            // position.
            View row = adapter.getView(first, null, parent);
            assertEquals(View.VISIBLE, row.findViewById(R.id.expire_coupon_message).getVisibility());
            // The adapter must reuse the given view, and it must hide the expired message that the
            // previous coupon left behind.
            assertEquals(row, adapter.getView(first + 1, row, parent));
            assertEquals(View.GONE, row.findViewById(R.id.expire_coupon_message).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.expire_container).getVisibility());
            assertEquals("Coupon expires in \n 24 hours 30 minutes", ((TextView) row.findViewById(R.id.expire_time)).getText().toString());
        }
    }

    // J24: on a device the coupon reaches its details screen through a parcel; its deal keeps what the server sent.
    @Test
    public void couponThroughAParcelKeepsItsDeal() throws Exception {
        String key = loggedInUser().getString("auth_key");
        JSONObject c = buy(key, "101");
        JSONObject sent = coupon(key, c.getString("id")).getJSONObject("deal");
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the model and reading it back copies the coupon the way an intent extra does on
        // a device.
        model(key, c).writeToParcel(parcel, 0);
        // The read position is reset to 0. Otherwise createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);
        Deal deal = Coupon.CREATOR.createFromParcel(parcel).getDeal();
        assertEquals(sent.getString("title"), deal.getTitle());
        assertEquals(sent.getString("day"), deal.getDay());
        assertEquals(sent.getString("notes"), deal.getNotes());
        assertEquals(sent.getString("promoted_menu"), deal.getPromotedText());
        assertEquals(sent.getString("promotion_terms"), deal.getPromotionTerms());
        assertEquals(sent.getInt("no_of_views"), deal.getNoOfViews());
        // Both the promoted and active-now flags must survive the parcel, along with the text
        // fields and view count above.
        assertTrue(deal.isPromoted() && deal.isActiveNow());
    }
}
