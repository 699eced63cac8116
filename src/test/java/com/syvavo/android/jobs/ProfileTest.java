/*
 * Robolectric tests that drive the profile, edit-profile, OTP, splash and location-receiver flows
 * against a server reached through the inherited call helper, and check screens, server records,
 * toasts, dialogs and scheduled alarms. Most tests first log a user in with loggedInUser, then
 * start a screen and poll with waitFor, because loading and saving finish asynchronously. The
 * tests share state through Preferences (auth key, logged-in flag, alarm flag, mobile), through
 * ShadowDialog and ShadowToast, and through a console text kept in a system property. The private
 * helpers wait until a screen has loaded before the tests type into it or read it.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.receivers.LocationUpdateReciever;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.EditProfileScreen;
import com.syvavo.android.views.activities.FavoriteRestaurantsScreen;
import com.syvavo.android.views.activities.OtpScreen;
import com.syvavo.android.views.activities.ProfileScreen;
import com.syvavo.android.views.activities.SplashScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    // J30

    @Test
    public void profileShowsTheUserAndLeadsToEditAndFavourites() throws Exception {
        // The returned user JSON carries the auth_key, name, email, mobile and id that the
        // assertions below compare against.
        JSONObject user = loggedInUser();
        String key = user.getString("auth_key");
        // Two favourites are posted with this key, so the profile's count is expected to read "2
        // ".
        call("POST", "restaurant/r1/favorite", key, "{}");
        call("POST", "restaurant/r2/favorite", key, "{}");

        ProfileScreen profile = start(ProfileScreen.class, new Intent());
        // The profile loads asynchronously, so this polls until the name appears; the assertions
        // after it can then read the loaded texts directly.
        waitFor("the profile", () -> shows(profile, user.optString("name")));
        // The message argument prints every text on the screen when the email is missing, which
        // helps diagnose a failure.
        assertTrue(texts(profile).toString(), shows(profile, user.getString("email")));
        assertTrue(shows(profile, user.getString("mobile")));
        assertTrue(texts(profile).contains("2 "));
        assertTrue(texts(profile).contains("Favourite restaurants"));

        profile.findViewById(R.id.edit).performClick();
        assertEquals(EditProfileScreen.class, next(profile).getClass());
        // Pending work from the first click is run before the second click, so the two started
        // activities are read in order.
        idle();
        profile.findViewById(R.id.card_view).performClick();
        assertEquals(FavoriteRestaurantsScreen.class, next(profile).getClass());
    }

    @Test
    public void profileWithoutMobileOrFavouritesAndWithAnExpiredSession() throws Exception {
        // The account is created directly with no mobile number, and no favourites are added, so
        // the profile should fall back to its empty wording.
        JSONObject bare = call("POST", "user", null, new JSONObject().put("name", "Bare User")
                .put("email", "bare" + java.util.UUID.randomUUID() + "@example.com").put("password", "secret1").toString())
                .getJSONObject("user");
        // The key and the logged-in flag are both stored so the next ProfileScreen loads this new
        // account.
        Preferences.SaveAuthKey(app, bare.getString("auth_key"));
        Preferences.SaveIsLoggedIn(app, true);
        ProfileScreen profile = start(ProfileScreen.class, new Intent());
        waitFor("the profile", () -> shows(profile, "Bare User"));
        assertTrue(texts(profile).toString(), texts(profile).contains("None"));
        assertTrue(texts(profile).contains("No "));
        assertTrue(texts(profile).contains("Favourite restaurant"));

        // A key the server rejects stands for an expired session.
        Preferences.SaveAuthKey(app, "expired");
        ProfileScreen expired = start(ProfileScreen.class, new Intent());
        // The latest dialog right after start is taken to be the loader, and its closing marks the
        // end of the request; the name must then still be absent.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor("the loader to close", () -> !loader.isShowing());
        assertFalse(shows(expired, "Bare User"));
    }

    // J31

    @Test
    public void editedAddressAndPasswordAreSavedAndReadBack() throws Exception {
        JSONObject user = loggedInUser();
        String key = user.getString("auth_key");
        // Waiting for the prefilled form means the text typed below overwrites the loaded values
        // instead of being replaced by them.
        EditProfileScreen edit = loadedEditScreen(user);
        field(edit, R.id.address_flatno).setText("Flat 4B");
        field(edit, R.id.address_appartment).setText("Lotus Towers");
        field(edit, R.id.address_location).setText("Saket");
        field(edit, R.id.address_city).setText("New Delhi");
        field(edit, R.id.edit_password).setText("newsecret9");
        field(edit, R.id.edit_confirm_password).setText("newsecret9");
        // Tapping R.id.check saves the form, and the screen finishing is the sign that the save
        // succeeded.
        edit.findViewById(R.id.check).performClick();
        waitFor("the screen to close", edit::isFinishing);

        // The saved fields come back on the first delivery address: flatno maps to address_line1,
        // appartment to address_line2 and location to locality.
        JSONObject address = call("GET", "user", key, null).getJSONObject("user")
                .getJSONArray("delivery_addresses").getJSONObject(0);
        assertEquals("Flat 4B", address.getString("address_line1"));
        assertEquals("Lotus Towers", address.getString("address_line2"));
        assertEquals("Saket", address.getString("locality"));
        assertEquals("New Delhi", address.getString("city"));
        // A successful login with the new password shows that the password change reached the
        // server.
        assertTrue(call("POST", "user/login", null, new JSONObject().put("email", user.getString("email"))
                .put("password", "newsecret9").toString()).getBoolean("success"));

        // Read back into the form; only the changed field goes out on the next save.
        EditProfileScreen again = loadedEditScreen(user);
        assertEquals("Flat 4B", field(again, R.id.address_flatno).getText().toString());
        assertEquals("Saket", field(again, R.id.address_location).getText().toString());
        // Only the city changes here, and address_line1 is checked afterwards to show that the
        // untouched fields kept their values.
        field(again, R.id.address_city).setText("Gurgaon");
        again.findViewById(R.id.check).performClick();
        waitFor("the screen to close", again::isFinishing);
        address = call("GET", "user", key, null).getJSONObject("user")
                .getJSONArray("delivery_addresses").getJSONObject(0);
        assertEquals("Gurgaon", address.getString("city"));
        assertEquals("Flat 4B", address.getString("address_line1"));
    }

    @Test
    public void changedPhoneIsVerifiedByOtpBeforeItCounts() throws Exception {
        JSONObject user = loggedInUser();
        String key = user.getString("auth_key");
        // "97" followed by eight zero-padded digits always gives ten digits; for example, nextInt
        // returning 42 gives "9700000042".
        String newMobile = String.format("97%08d", new java.util.Random().nextInt(100000000));
        EditProfileScreen edit = loadedEditScreen(user);
        field(edit, R.id.edit_phone).setText(newMobile);
        edit.findViewById(R.id.check).performClick();
        // The test waits for the next started activity instead of the screen finishing, because
        // the edit screen hands off to OtpScreen.
        waitFor("the OTP screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertTrue(edit.isFinishing());
        // The server still holds the old mobile, so a phone change is not applied before the OTP
        // is verified.
        assertEquals(user.getString("mobile"), call("GET", "user", key, null).getJSONObject("user").getString("mobile"));

        Activity otp = next(edit);
        assertEquals(OtpScreen.class, otp.getClass());
        assertTrue(texts(otp).toString(), shows(otp, newMobile));
        // lastOtp supplies the code issued for the new number.
        field(otp, R.id.otp_value).setText(lastOtp(newMobile));
        otp.findViewById(R.id.verify_otp).performClick();
        waitFor("verification", () -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the queued intent, unlike the peek used while waiting.
        assertEquals(DashBoardScreen.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(newMobile, call("GET", "user", key, null).getJSONObject("user").getString("mobile"));
        // After verification the stored preference copy of the mobile must match the server as
        // well.
        assertEquals(newMobile, Preferences.GetMobileNumber(app));
    }

    @Test
    public void editRejectsBadInputBeforeTheServerAndShowsItsErrors() throws Exception {
        JSONObject user = loggedInUser();
        JSONObject other = loggedInUser();
        // The second loggedInUser call comes before this line, so the first user's key is saved
        // again and the form loads the first account.
        Preferences.SaveAuthKey(app, user.getString("auth_key"));
        EditProfileScreen edit = loadedEditScreen(user);

        // An email of only a space still gets "Required", so whitespace counts as empty.
        field(edit, R.id.edit_email).setText(" ");
        assertEquals("Required", save(edit, R.id.edit_email));
        field(edit, R.id.edit_email).setText(user.getString("email"));
        field(edit, R.id.edit_phone).setText("");
        assertEquals("Required", save(edit, R.id.edit_phone));
        field(edit, R.id.edit_phone).setText("987654321");
        assertEquals("Phone number should be of 10 digits", save(edit, R.id.edit_phone));
        // Ten zeros pass the length but still get the ten-digit error, so the length alone does
        // not satisfy the phone check.
        field(edit, R.id.edit_phone).setText("0000000000");
        assertEquals("Phone number should be of 10 digits", save(edit, R.id.edit_phone));
        field(edit, R.id.edit_phone).setText(user.getString("mobile"));
        // The value has nine characters but seven without the spaces, and it is still rejected as
        // shorter than eight, so the surrounding spaces do not count.
        field(edit, R.id.edit_password).setText(" 1234567 ");
        assertEquals("Minimum length is 8", save(edit, R.id.edit_password));
        field(edit, R.id.edit_password).setText("longenough");
        field(edit, R.id.edit_confirm_password).setText("different1");
        assertEquals("Password do not match", save(edit, R.id.edit_confirm_password));
        // None of the rejected saves closed the screen or started another, so these checks ran
        // before anything was sent.
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).peekNextStartedActivity());

        // A number another account holds: the server refuses and the form stays.
        field(edit, R.id.edit_password).setText("");
        field(edit, R.id.edit_confirm_password).setText("");
        field(edit, R.id.edit_phone).setText(other.getString("mobile"));
        // Resetting the toast lets waitFor detect only the toast raised by this save.
        ShadowToast.reset();
        edit.findViewById(R.id.check).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // An expired session: the form loads nothing and says why.
        Preferences.SaveAuthKey(app, "expired");
        ShadowToast.reset();
        EditProfileScreen expired = start(EditProfileScreen.class, new Intent());
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        // With the session rejected, the email field stays empty because nothing was loaded into
        // the form.
        assertEquals("", field(expired, R.id.edit_email).getText().toString());
        // Saving a typed form without the loaded profile keeps the screen as it is.
        field(expired, R.id.edit_email).setText(user.getString("email"));
        field(expired, R.id.edit_phone).setText(user.getString("mobile"));
        expired.findViewById(R.id.check).performClick();
        // Pending work is run before the check, so a finish caused by this click would already
        // show.
        idle();
        assertFalse(expired.isFinishing());
    }

    // J36

    @Test
    public void loginStartSetsTheLocationAlarmWhichReportsAndReschedules() throws Exception {
        JSONObject user = loggedInUser();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // before is captured ahead of start so it gives the lower bound of the allowed trigger
        // window.
        long before = System.currentTimeMillis();
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        // The trigger must lie between before + 60000 and now + 60000, which means one minute
        // after the alarm was set.
        assertTrue(first.getTriggerAtMs() >= before + 60000 && first.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        assertEquals(LocationUpdateReciever.class.getName(),
                shadowOf(first.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(Preferences.GetAlarmSet(app));

        long fired = System.currentTimeMillis();
        alarms.fireAlarm(first);
        // The receiver is expected to print this console line with the user's id and the fixed
        // coordinates.
        String report = "[location] " + user.getString("id") + " at 28.55,77.2";
        waitFor("the report", () -> console().contains(report));
        // The test waits until an alarm later than the fired one is scheduled, which shows that
        // the receiver rescheduled itself.
        waitFor("the next alarm", () -> alarms.peekNextScheduledAlarm() != null
                && alarms.peekNextScheduledAlarm().getTriggerAtMs() > first.getTriggerAtMs());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Exactly one alarm remains, so rescheduling replaces the alarm instead of adding another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The new trigger is thirty minutes (30 * 60000 ms) after the firing time, bounded by the
        // times taken before firing and after the wait.
        assertTrue(next.getTriggerAtMs() >= fired + 30 * 60000 && next.getTriggerAtMs() <= System.currentTimeMillis() + 30 * 60000);
        assertEquals(LocationUpdateReciever.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(Preferences.GetAlarmSet(app));
    }

    @Test
    public void locationAlarmStopsWithoutAValidSession() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent broadcast = new Intent(app, LocationUpdateReciever.class);

        // Expired session: the report fails, the flag is cleared so the next start sets the alarm again.
        loggedInUser();
        Preferences.SaveAuthKey(app, "expired");
        Preferences.SaveAlarmSet(app, true);
        // The broadcast goes straight to the receiver, which runs its report path without any
        // alarm firing.
        app.sendBroadcast(broadcast);
        waitFor("the flag to clear", () -> !Preferences.GetAlarmSet(app));
        assertNull(alarms.peekNextScheduledAlarm());

        // Logged out: nothing is reported and nothing rescheduled.
        Preferences.SaveIsLoggedIn(app, false);
        Preferences.SaveAlarmSet(app, true);
        // split with limit -1 keeps trailing empties, so the piece count is always one more than
        // the number of "[location]" reports; equal counts before and after mean no new report.
        int reports = console().split("\\[location\\]", -1).length;
        app.sendBroadcast(broadcast);
        idle();
        assertFalse(Preferences.GetAlarmSet(app));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(reports, console().split("\\[location\\]", -1).length);
    }

    // J39

    @Test
    public void pushMessageShowsADialogOnlyWithTitleAndMessage() throws Exception {
        loggedInUser();
        Bundle push = new Bundle();
        // Key "a" carries the message and key "t" carries the title, as the dialog assertions
        // below show.
        push.putString("a", "Your table is ready");
        push.putString("t", "Olive Courtyard");
        // The push bundle is passed under the "extras" key, where checkForNotifications reads it.
        ProfileScreen screen = loadedProfile(new Intent().putExtra("extras", push));
        screen.checkForNotifications();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Olive Courtyard", dialog.getTitleView().getText().toString());
        assertEquals("Your table is ready", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        Bundle noTitle = new Bundle();
        noTitle.putString("a", "Your table is ready");
        // The three cases are a bundle with no title, an intent with an unrelated extra, and an
        // intent with no extras at all.
        for (Intent intent : new Intent[]{new Intent().putExtra("extras", noTitle), new Intent().putExtra("x", 1), new Intent()}) {
            ProfileScreen other = loadedProfile(intent);
            // The latest dialog is captured before the call, so assertSame proves that no new
            // dialog was shown.
            Dialog latest = ShadowDialog.getLatestDialog();
            other.checkForNotifications();
            idle();
            assertSame(latest, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * Starts the profile and waits until the dialog shown at start, taken to be the loader, has
     * closed.
     */
    private ProfileScreen loadedProfile(Intent intent) {
        ProfileScreen screen = start(ProfileScreen.class, intent);
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor("the profile", () -> !loader.isShowing());
        return screen;
    }

    /**
     * Starts the edit screen and returns it once the email field holds the user's email; it also
     * checks that the mobile was prefilled.
     */
    private EditProfileScreen loadedEditScreen(JSONObject user) throws Exception {
        EditProfileScreen edit = start(EditProfileScreen.class, new Intent());
        String email = user.getString("email");
        waitFor("the form", () -> field(edit, R.id.edit_email).getText().toString().equals(email));
        assertEquals(user.getString("mobile"), field(edit, R.id.edit_phone).getText().toString());
        return edit;
    }

    /** Taps save on a form the app refuses, and gives the error on the given field. */
    private String save(Activity edit, int fieldId) {
        // Clearing the error first keeps an error left by an earlier attempt from being read; null
        // is returned when this field got none.
        field(edit, fieldId).setError(null);
        edit.findViewById(R.id.check).performClick();
        idle();
        CharSequence error = field(edit, fieldId).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The cast holds only for the ids the tests pass, which are all text inputs.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * The console text is read from the "test.console" system property, and callers search it for
     * report lines.
     */
    private static String console() {
        return System.getProperties().get("test.console").toString();
    }
}
