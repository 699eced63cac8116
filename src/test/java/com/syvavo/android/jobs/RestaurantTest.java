/*
 * Robolectric tests that drive the restaurant screens end to end against the backend reached
 * through call: details, favourites, buying deals, the menu card, the user's own review, the
 * favourites list and refer and earn. Each test logs a user in, starts a screen, taps views with
 * click so queued main-thread work runs, then checks either the visible texts, the next started
 * intent, or the server's state read back with call. Most screens load asynchronously, so
 * assertions wait through waitFor on a visible marker first. Dialogs are always read through
 * ShadowDialog.getLatestDialog, so each check must come before the next dialog opens.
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
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.AddMobileNumberScreen;
import com.syvavo.android.views.activities.CouponDetailsActivity;
import com.syvavo.android.views.activities.CouponListActivity;
import com.syvavo.android.views.activities.FavoriteRestaurantsScreen;
import com.syvavo.android.views.activities.MenuCardActivity;
import com.syvavo.android.views.activities.OtpScreen;
import com.syvavo.android.views.activities.PaymentInvoiceActivity;
import com.syvavo.android.views.activities.ReferEarnActivity;
import com.syvavo.android.views.activities.RestaurantDetailsActivity;
import com.syvavo.android.views.activities.ReviewActivity;
import com.syvavo.android.views.activities.WelcomeActivity;
import com.syvavo.android.views.views.HackyViewPager;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** J19 restaurant details, J20 buying a deal, J21 menu card, J22 my review, J32 favourites, J34 refer and earn. */
public class RestaurantTest extends AppTest {

    // J19

    @Test
    public void detailsShowTheRestaurantItsDealsHoursAndCost() {
        loggedInUser();
        RestaurantDetailsActivity details = details("r1", 1);
        List<String> shown = texts(details);
        // texts compares whole strings, so labels must match exactly, including the newline inside
        // the cost label.
        assertTrue(shown.containsAll(Arrays.asList("Olive Courtyard", "4.3", "Cost for Two \nRs.1800",
                "12 Hauz Khas Village", "Italian, Continental.", "Parking available", "Wifi", "Dine-in", "Take-away")));
        // The asked-for dine-in section is open on its deal; take-away stays shut; r1 has no delivery deals.
        assertTrue(shown.contains("Food & Beverages"));
        // "Food" is the take-away deal's title; because matching is exact, the open "Food &
        // Beverages" title does not satisfy this check.
        assertFalse(shown.contains("Food"));
        assertFalse(shown.contains("Delivery"));
        // Opening another section closes the first.
        click((View) withText(details, "Take-away").getParent());
        assertTrue(texts(details).contains("Food"));
        assertFalse(texts(details).contains("Food & Beverages"));

        click(details.findViewById(R.id.opening_hours_container));
        // popup reads the message and closes the dialog, so the cost tap below opens a fresh popup
        // that getLatestDialog finds.
        assertEquals("Restaurant is open from : \nMon-Fri 12:00 PM - 11:30 PM, Sat-Sun 11:00 AM - 12:30 AM", popup());
        click(details.findViewById(R.id.cost_for_two_container));
        assertEquals("Cost for Two is Rs. 1800", popup());
    }

    @Test
    public void favouriteShareCallAndMapActOnTheRestaurant() throws Exception {
        JSONObject user = loggedInUser();
        String key = user.getString("auth_key");
        RestaurantDetailsActivity details = details("r1", -1);
        // The like, share and call buttons live in the action bar's custom view, not in the
        // activity layout.
        View bar = details.getActionBar().getCustomView();

        click(bar.findViewById(R.id.like));
        // Polls the server until the favourite is recorded, so the reopened screen below loads it
        // as already liked.
        waitFor("the favourite", () -> favourites(key).contains("r1"));
        // Opened again, the restaurant shows as a favourite; a second tap removes it.
        RestaurantDetailsActivity again = details("r1", -1);
        ImageView like = (ImageView) again.getActionBar().getCustomView().findViewById(R.id.like);
        // getCreatedFromResId tells which drawable the icon was built from, so a filled heart
        // proves the liked state.
        assertEquals(R.drawable.fav_filled, shadowOf(like.getDrawable()).getCreatedFromResId());
        click(like);
        waitFor("the favourite to go", () -> !favourites(key).contains("r1"));

        // The first screen's bar is still usable after the second screen was opened over it.
        click(bar.findViewById(R.id.share));
        // getNextStartedActivity removes the intent from the queue, so later reads see only
        // intents started after this one.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at the deals at Olive Courtyard: https://play.google.com/store/apps/details?id=com.syvavo.android",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // r1 has two numbers: the user picks the second.
        click(bar.findViewById(R.id.call));
        android.support.v7.app.AlertDialog numbers = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textsOf(numbers.getWindow().getDecorView()).contains("Call Olive Courtyard"));
        // Item position 1 is the second number in the list; the dial intent must carry that
        // number.
        numbers.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+911126512222", dial.getData().getSchemeSpecificPart());

        // With a maps app on the device, the map opens on the restaurant.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        // The filter matches ACTION_VIEW geo: intents in the default category, which the activity
        // registered below then accepts.
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        // Registers an activity for geo: intents so the app finds a handler for its map intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        click(details.findViewById(R.id.map));
        String map = shadowOf(details).getNextStartedActivity().getDataString();
        // Coordinates are matched by prefix with any further digits, and the name is URL-encoded
        // with %20 for the space.
        assertTrue(map, map.matches("geo:0,0\\?q=28\\.553\\d*,77\\.19\\d*\\(Olive%20Courtyard\\)"));
    }

    @Test
    public void detailsErrorsAndLoggedOutActions() throws Exception {
        // An unknown restaurant: the error offers retry or cancel; cancel closes the screen.
        loggedInUser();
        // Started with start rather than details, because details waits for an address that never
        // arrives for an unknown id.
        RestaurantDetailsActivity missing = start(RestaurantDetailsActivity.class, Intents.RestaurantDetails("r99", 1));
        waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Some error occured while fetching the details."));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));
        assertTrue(missing.isFinishing());

        // Logged out: favourite, call and review ask to log in, and sign-up remembers the restaurant.
        Preferences.SaveIsLoggedIn(app, false);
        Preferences.SaveAuthKey(app, "");
        RestaurantDetailsActivity details = details("r2", 1);
        View bar = details.getActionBar().getCustomView();
        // Each action must raise the login dialog; assertLoginAsked dismisses it with the negative
        // button before the next tap.
        for (View action : new View[]{bar.findViewById(R.id.like), bar.findViewById(R.id.call), details.findViewById(R.id.review_container)}) {
            click(action);
            assertLoginAsked(details);
        }
        // None of the three dismissed prompts may have started any activity.
        assertNull(shadowOf(details).getNextStartedActivity());
        click(details.findViewById(R.id.review_container));
        click(loginDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button leads to sign-up, and the id and deal type from the intent are kept
        // in preferences.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("r2", Preferences.GetRestaurantId(app));
        assertEquals(1, Preferences.GetDealType(app));
    }

    @Test
    public void aFailedFavouriteIsUndone() throws Exception {
        JSONObject user = loggedInUser();
        RestaurantDetailsActivity details = details("r1", -1);
        // The session ends on the server while the screen is open.
        Preferences.SaveAuthKey(app, "expired");
        ImageView like = (ImageView) details.getActionBar().getCustomView().findViewById(R.id.like);
        like.performClick();
        // The icon fills at once, before the server answers, and reverts to the unliked drawable
        // when the request fails.
        assertEquals(R.drawable.fav_filled, shadowOf(like.getDrawable()).getCreatedFromResId());
        waitFor("the error", () -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.fav_copy, shadowOf(like.getDrawable()).getCreatedFromResId());
        // Read back with the real key: the server holds no favourite for r1.
        assertFalse(favourites(user.getString("auth_key")).contains("r1"));
    }

    // J20

    @Test
    public void aFreeDealGivesACouponAndAPrepaidDealAnInvoice() throws Exception {
        String key = loggedInUser().getString("auth_key");
        // Free and promoted: confirm, accept the terms, and the coupon opens.
        RestaurantDetailsActivity details = details("r1", 1);
        // Seen in the evening (21:xx here), the deal, six hours long, ends after midnight.
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone whose local hour is 21 now; at 03:xx UTC, floorMod(18, 24) is 18, which
        // exceeds 14 and becomes 18 - 24 = -6, so GMT-6 shows 21:xx.
        int offset = Math.floorMod(21 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour(), 24);
        // Offsets above 14 are shifted down by 24 because real GMT offsets run only from -12 to
        // +14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        // Joda keeps its own default zone, separate from the JDK one, so both must change for the
        // app's time maths to see it.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        try {
            click(withText(details, "Get coupon"));
        } finally {
            // The default zone is JVM-wide; restoring it in finally keeps the shift from leaking
            // into later tests even when the click throws.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString()
                .matches("This deal ends in (5:59|6) hours\\. Get the coupon now\\?"));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        MaterialDialog terms = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(textsOf(terms.getWindow().getDecorView()).contains("- Valid for a table of up to 6.\n- Not valid with other offers.\n"));
        click(terms.getActionButton(DialogAction.POSITIVE));
        // peekNextStartedActivity leaves the intent queued, so next can still pick the coupon
        // screen up afterwards.
        waitFor("the coupon", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertTrue(details.isFinishing());
        // The first active coupon on the server must belong to deal 101, the one just bought.
        JSONObject coupon = call("GET", "coupons/active", key, null).getJSONArray("active_coupons").getJSONObject(0);
        assertEquals(101, coupon.getJSONObject("deal").getInt("id"));
        Activity couponScreen = next(details);
        assertEquals(CouponDetailsActivity.class, couponScreen.getClass());
        // The screen is done once it shows the code that the server issued.
        waitFor("the coupon code", () -> shows(couponScreen, coupon.optString("coupon_code")));

        // Prepaid for two people: the button shows the total, and the invoice opens for payment.
        RestaurantDetailsActivity r2 = details("r2", 1);
        // The button shows the per-person price for the default count.
        TextView pay = withText(r2, "Pay Rs. 399.0");
        ((EditText) ((View) pay.getParent()).findViewById(R.id.no_of_coupons)).setText("2");
        // The total follows the count as it is typed: 2 × 399.0 gives 798.0.
        assertEquals("Pay Rs. 798.0", pay.getText().toString());
        click(pay);
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor("the invoice", () -> shadowOf(r2).peekNextStartedActivity() != null);
        Intent invoice = shadowOf(r2).getNextStartedActivity();
        assertEquals(PaymentInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice is fetched from the server by the id passed to the invoice screen, and must
        // be unpaid until payment.
        JSONObject held = call("GET", "invoice/" + invoice.getStringExtra("invoice_id"), key, null).getJSONObject("invoice");
        assertEquals(798, held.getDouble("amount"), 0.001);
        assertFalse(held.getBoolean("invoice_paid"));
    }

    @Test
    public void buyingAsksForLoginMobileVerificationAndACount() throws Exception {
        JSONObject user = loggedInUser();
        RestaurantDetailsActivity details = details("r2", 1);
        TextView free = withText(details, "Get coupon");

        // The same button is tapped through each gate in turn: login, then a saved mobile, then a
        // verified mobile, then a person count.
        Preferences.SaveIsLoggedIn(app, false);
        click(free);
        assertLoginAsked(details);

        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserMobile(app, "");
        click(free);
        // Asserts the dialog's text and accepts it, which must open the screen for adding a
        // number.
        materialPositive("Add your mobile number to get a coupon.");
        assertEquals(AddMobileNumberScreen.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Preferences.SaveUserMobile(app, user.getString("mobile"));
        Preferences.SaveMobileVerified(app, false);
        click(free);
        materialPositive("Verify your mobile number with a one-time password first.");
        Intent otp = shadowOf(details).getNextStartedActivity();
        assertEquals(OtpScreen.class.getName(), otp.getComponent().getClassName());
        // The OTP screen receives the saved mobile number to verify.
        assertEquals(user.getString("mobile"), otp.getStringExtra("mobile_no"));

        Preferences.SaveMobileVerified(app, true);
        TextView pay = withText(details, "Pay Rs. 399.0");
        ((EditText) ((View) pay.getParent()).findViewById(R.id.no_of_coupons)).setText("");
        // An empty count is treated as zero, so the total reads 0.0.
        assertEquals("Pay Rs. 0.0", pay.getText().toString());
        click(pay);
        assertEquals("You have to pay for atleast 1 person", ShadowToast.getTextOfLatestToast());
        // The rejected purchase leaves no coupon on the server.
        assertEquals(0, call("GET", "coupons/active", user.getString("auth_key"), null).getJSONArray("active_coupons").length());
    }

    @Test
    public void theServerRefusesASecondCouponAndAnInactiveDeal() throws Exception {
        String key = loggedInUser().getString("auth_key");
        // Buys deal 103 on the server first, so the app's attempt below is the second one.
        call("POST", "deal/103/buy", key, "{}");
        RestaurantDetailsActivity details = details("r2", 1);
        click(withText(details, "Get coupon"));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor("the refusal", () -> textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("You already have an active coupon for this deal. Use it before buying another."));
        // Accepting the refusal sends the user to the list of their coupons.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertEquals(CouponListActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The refused purchase adds nothing: exactly one active coupon remains.
        assertEquals(1, call("GET", "coupons/active", key, null).getJSONArray("active_coupons").length());

        // Dragon Wok's dine-in deal is not active now, and it has no terms to accept.
        RestaurantDetailsActivity r3 = details("r3", 1);
        click(withText(r3, "Get coupon"));
        // With no terms, the request goes straight to the server, whose refusal shows as a toast
        // rather than a dialog.
        waitFor("the refusal", () -> "This deal is not active right now".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(r3).getNextStartedActivity());
    }

    // J21

    @Test
    public void menuCardPagesThroughTheRestaurantsMenu() {
        RestaurantDetailsActivity details = details("r1", -1);
        click(details.findViewById(R.id.menu_container));
        Activity menu = next(details);
        assertEquals(MenuCardActivity.class, menu.getClass());
        assertTrue(shows(menu, "Olive Courtyard"));
        HackyViewPager pager = (HackyViewPager) menu.findViewById(R.id.menu_pager);
        // Olive Courtyard's menu has two pages and opens on the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The page images reach the menu screen as URL strings in the menu_cards extra.
        assertTrue(menu.getIntent().getStringArrayListExtra("menu_cards").get(1).endsWith("/img/r1-menu-2.png"));
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        click(menu.findViewById(R.id.close));
        assertTrue(menu.isFinishing());

        // Opened at a given page.
        ArrayList<String> pages = new ArrayList<>(Arrays.asList("http://127.0.0.1/img/a.png", "http://127.0.0.1/img/b.png"));
        // The second argument is the page index to open at, here the second page.
        MenuCardActivity atSecond = start(MenuCardActivity.class, Intents.MenuCard(pages, 1, "Dragon Wok"));
        assertEquals(1, ((HackyViewPager) atSecond.findViewById(R.id.menu_pager)).getCurrentItem());
        assertTrue(shows(atSecond, "Dragon Wok"));
    }

    // J22

    @Test
    public void writeThenReadMyReview() throws Exception {
        String key = loggedInUser().getString("auth_key");
        RestaurantDetailsActivity details = details("r2", -1);
        click(details.findViewById(R.id.review_container));
        Activity review = next(details);
        assertEquals(ReviewActivity.class, review.getClass());
        // The done button appearing marks that the fetch of the user's review finished with
        // nothing to show.
        waitFor("the empty review", () -> review.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, review.findViewById(R.id.review_edittext).getVisibility());
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) review.findViewById(R.id.review_edittext)).setText("Generous buffet");
        click(review.findViewById(R.id.done));
        waitFor("the confirmation", () -> textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Review submitted successfully"));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(review.isFinishing());
        // The server now holds the rating and text that were entered.
        JSONObject held = call("GET", "restaurant/r2/review", key, null).getJSONObject("review");
        assertEquals(4, held.getDouble("rating"), 0.001);
        assertEquals("Generous buffet", held.getString("review"));

        // Back again: read-only until edit.
        ReviewActivity again = start(ReviewActivity.class, Intents.Review().putExtra("id", "r2"));
        waitFor("my review", () -> shows(again, "Generous buffet"));
        RatingBar stars = (RatingBar) again.findViewById(R.id.rating_bar);
        assertEquals(4, stars.getRating(), 0.001);
        // A saved review opens read-only: stars disabled and the text field gone until edit is
        // tapped.
        assertFalse(stars.isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.review_edittext).getVisibility());
        click(again.findViewById(R.id.edit));
        assertTrue(stars.isEnabled());
        // Edit fills the field with the saved text rather than starting empty.
        assertEquals("Generous buffet", ((EditText) again.findViewById(R.id.review_edittext)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.done).getVisibility());
    }

    @Test
    public void reviewWithAnExpiredSessionIsNotSaved() throws Exception {
        String key = loggedInUser().getString("auth_key");
        Preferences.SaveAuthKey(app, "expired");
        ReviewActivity review = start(ReviewActivity.class, Intents.Review().putExtra("id", "r2"));
        // Even when the fetch fails, the screen reaches the editable state with done visible.
        waitFor("the failed fetch", () -> review.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        ((EditText) review.findViewById(R.id.review_edittext)).setText("Lost words");
        click(review.findViewById(R.id.done));
        // The save fails on the rejected key; the screen stays open so the text is not lost.
        waitFor("the error", () -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(review.isFinishing());
        assertTrue(call("GET", "restaurant/r2/review", key, null).isNull("review"));

        // No restaurant: nothing to review.
        assertTrue(start(ReviewActivity.class, Intents.Review()).isFinishing());
    }

    // J32

    @Test
    public void favouriteRestaurantsAreListedAndOpen() throws Exception {
        String key = loggedInUser().getString("auth_key");
        // Two favourites are stored on the server before the list screen loads.
        call("POST", "restaurant/r1/favorite", key, null);
        call("POST", "restaurant/r3/favorite", key, null);
        FavoriteRestaurantsScreen screen = start(FavoriteRestaurantsScreen.class, Intents.FavRestaurants());
        // framed gives the list a frame to lay out its rows before the first lookup; the second
        // lookup then finds rows already laid out.
        waitFor("the favourites", () -> framed(screen, "Olive Courtyard") && shows(screen, "Dragon Wok"));
        // A restaurant that is not a favourite must not appear.
        assertFalse(shows(screen, "Spice Route Kitchen"));
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Tapping the first row's image opens the details for that restaurant, passing its id in
        // the "id" extra.
        click(list.getChildAt(0).findViewById(R.id.image));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(RestaurantDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("r1", opened.getStringExtra("id"));
    }

    @Test
    public void noFavouritesAndAnExpiredSession() {
        loggedInUser();
        FavoriteRestaurantsScreen empty = start(FavoriteRestaurantsScreen.class, Intents.FavRestaurants());
        // With no favourites, the screen shows the empty message instead of a list.
        waitFor("the empty message", () -> shows(empty, "You have no favourite restaurants yet."));

        Preferences.SaveAuthKey(app, "expired");
        FavoriteRestaurantsScreen expired = start(FavoriteRestaurantsScreen.class, Intents.FavRestaurants());
        waitFor("the error", () -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        // A failed fetch shows the toast only, not the empty message, and hides the progress view.
        assertFalse(shows(expired, "You have no favourite restaurants yet."));
        assertEquals(View.GONE, expired.findViewById(R.id.progress).getVisibility());
    }

    // J34

    @Test
    public void referAndEarnShowsCodeReferralsShareAndLearnMore() throws Exception {
        JSONObject user = loggedInUser();
        // The user's code is read from the server and saved in preferences before the screen
        // starts.
        String code = call("GET", "referrals", user.getString("auth_key"), null).getString("referal_code");
        Preferences.SaveReferralCode(app, code);
        // Builds a unique mobile as "97" plus eight digits: nanoTime/1000 = 123456789012 gives
        // 123456789012 % 100000000 = 56789012, so "9756789012".
        String mobile = String.format("97%08d", (System.nanoTime() / 1000) % 100000000);
        // Signs up a second user with no auth key, using the first user's code, so a referral
        // exists on the server.
        call("POST", "user", null, new JSONObject().put("name", "Asha Friend").put("email", "friend" + mobile + "@example.com")
                .put("mobile", mobile).put("password", "secret1").put("signup_referral_code", code).toString());

        ReferEarnActivity refer = start(ReferEarnActivity.class, Intents.ReferEarn());
        ListView referrals = (ListView) refer.findViewById(R.id.referral_list);
        // Waits until the adapter holds two entries; setSelection(1) then brings the second into
        // view so its row gets laid out.
        waitFor("the referrals", () -> referrals.getAdapter().getCount() == 2);
        referrals.setSelection(1);
        waitFor("the referral", () -> framed(refer, "Asha Friend"));
        assertTrue(texts(refer).containsAll(Arrays.asList(code, "Signed up with your code", "Rs. 50")));

        click(refer.findViewById(R.id.invite_friends));
        // The chooser wraps the share intent, whose text carries the user's code.
        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sign up on Syvavo with my referral code " + code
                + " and get Syvavo Rupees: https://play.google.com/store/apps/details?id=com.syvavo.android", share.getStringExtra(Intent.EXTRA_TEXT));

        click(refer.findViewById(R.id.learn_more));
        // idle lets the learn-more dialog finish showing before its texts are read.
        idle();
        List<String> learnMore = textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(learnMore.toString(), learnMore.containsAll(Arrays.asList("Refer and Earn", "Share your code with friends.",
                "They get Rs. 50 when they sign up with it.", "You get Rs. 50 as well.")));
    }

    @Test
    public void referAndEarnWithNoReferrals() {
        loggedInUser();
        ReferEarnActivity refer = start(ReferEarnActivity.class, Intents.ReferEarn());
        waitFor("the empty message", () -> shows(refer, "No friends have joined with your code yet."));

        // An expired session: no list, and learn more still opens.
        Preferences.SaveAuthKey(app, "expired");
        ReferEarnActivity failed = start(ReferEarnActivity.class, Intents.ReferEarn());
        // The fetch is over once the latest dialog, the loading one, is no longer showing.
        waitFor("the failed fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(failed.findViewById(R.id.learn_more));
        // Learn more opens even though the referral fetch failed.
        assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Refer and Earn"));
    }

    // Helpers

    private RestaurantDetailsActivity details(String id, int dealType) {
        // The address text is filled only once the restaurant has loaded, so it serves as the
        // ready marker.
        RestaurantDetailsActivity details = start(RestaurantDetailsActivity.class, Intents.RestaurantDetails(id, dealType));
        waitFor("the restaurant", () -> ((TextView) details.findViewById(R.id.address_value)).getText().length() > 0);
        return details;
    }

    private static List<String> favourites(String key) {
        List<String> ids = new ArrayList<>();
        // Reads the user's favourites straight from the server and returns their ids in the
        // server's order.
        JSONArray list = call("GET", "user/favorite_restaurants", key, null).optJSONArray("fav_restaurants");
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** The message of the latest popup; closes it with its button. */
    private String popup() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The popup's message sits in its custom view, not in the dialog's own content.
        String message = ((TextView) dialog.getCustomView().findViewById(R.id.message)).getText().toString();
        click(dialog.getActionButton(DialogAction.POSITIVE));
        return message;
    }

    private void materialPositive(String message) {
        // Asserts the latest dialog carries the message, then accepts it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains(message));
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** Lets a frame pass (lists lay out their rows in one), then looks for the text. */
    private static boolean framed(Activity activity, String text) {
        // idleFor advances the main looper's clock by 20 ms, running anything due in that time,
        // such as row layout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return shows(activity, text);
    }

    /** Taps a view as a user would, and lets the app work. */
    private void click(View view) {
        // performClick runs the listener; idle then runs whatever the listener posted, so the
        // caller sees its effect.
        view.performClick();
        idle();
    }

    private static android.support.v7.app.AlertDialog loginDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertLoginAsked(Activity from) {
        android.support.v7.app.AlertDialog login = loginDialog();
        assertTrue(login.isShowing());
        // Checks the prompt's text, then dismisses it with the negative button so the next action
        // starts with no prompt open.
        assertTrue(textsOf(login.getWindow().getDecorView()).contains("Log in or sign up to continue."));
        click(login.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private static TextView withText(Activity activity, String text) {
        // Searches the whole window, including the action bar, and fails the test with the text in
        // the message if nothing matches.
        TextView found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static TextView find(View view, String text) {
        // A hidden view, INVISIBLE or GONE, hides its whole subtree, so text inside it is never
        // found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must be equal; a label that merely contains the text does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order: the first match found is returned, even if later
                // views show the same text.
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> textsOf(View view) {
        List<String> out = new ArrayList<>();
        // Like find, hidden subtrees add nothing.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are skipped; an EditText is a TextView, so typed input is collected too.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    @Test
    public void aReviewBeingEditedSurvivesLeavingTheAppAndComingBack() throws Exception {
        String key = loggedInUser().getString("auth_key");
        // Seeds a saved review on the server before the screen opens, so it starts in read-only
        // mode.
        call("PUT", "restaurant/r2/review", key, new JSONObject().put("rating", 3).put("review", "Fair buffet").toString());
        // A controller is built rather than using start, so the test can step the activity through
        // its lifecycle.
        org.robolectric.android.controller.ActivityController<ReviewActivity> controller =
                org.robolectric.Robolectric.buildActivity(ReviewActivity.class, Intents.Review().putExtra("id", "r2")).setup();
        ReviewActivity review = controller.get();
        waitFor("my review", () -> shows(review, "Fair buffet"));
        click(review.findViewById(R.id.edit));
        ((EditText) review.findViewById(R.id.review_edittext)).setText("Better on Sundays");

        // Pausing, stopping, restarting and resuming simulates leaving the app and coming back.
        controller.pause().stop().restart().resume();
        waitFor("any fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The edited text must survive the return and not be overwritten by the saved review from
        // any reload.
        assertEquals("Better on Sundays", ((EditText) review.findViewById(R.id.review_edittext)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.done).getVisibility());
    }
}
