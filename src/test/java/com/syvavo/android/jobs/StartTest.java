package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.AppTest;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.AddMobileNumberScreen;
import com.syvavo.android.views.activities.CouponListActivity;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.OtpScreen;
import com.syvavo.android.views.activities.SplashScreenActivity;
import com.syvavo.android.views.activities.TourPageActivity;

import io.branch.referral.Branch;

import java.time.OffsetDateTime;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J1: the start screen's permissions, update check and routing. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheTourAndLaterStartsTheDashboard() {
        Activity tour = startApp();
        assertEquals(TourPageActivity.class, tour.getClass());
        assertTrue(shows(tour, "Find deals near you"));
        // Branch is set up for deep links, and its unreachable service still lets the start go on.
        assertNotNull(Branch.getInstance());
        assertEquals(DashBoardScreen.class, startApp().getClass());
    }

    @Test
    public void loggedInStartShowsTheDashboardWithTheServersAccount() {
        loggedInUser();
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        Activity next = nextScreen(splash);
        assertEquals(DashBoardScreen.class, next.getClass());
        assertTrue(splash.isFinishing());
        // The update check stored what the server told it.
        assertTrue(Preferences.GetAvailableCities(app).contains("New Delhi"));
        assertEquals(0, Preferences.GetActiveCoupons(app));
    }

    @Test
    public void loggedInStartAsksForAMissingOrUnverifiedMobile() throws Exception {
        // Signed up without a number: add one.
        JSONObject noMobile = call("POST", "user", null, "{\"name\":\"No Mobile\",\"email\":\"nomobile"
                + System.nanoTime() + "@example.com\",\"password\":\"secret1\"}").getJSONObject("user");
        logIn(noMobile.getString("auth_key"), "");
        assertEquals(AddMobileNumberScreen.class, startApp().getClass());

        // A number the server has not verified, though the device thought so: verify it by OTP.
        String mobile = String.format("97%08d", System.nanoTime() / 1000 % 100000000);
        JSONObject unverified = call("POST", "user", null, "{\"name\":\"Unverified\",\"email\":\"u" + mobile
                + "@example.com\",\"mobile\":\"" + mobile + "\",\"password\":\"secret1\"}").getJSONObject("user");
        logIn(unverified.getString("auth_key"), mobile);
        // Opened from a push message: its extras go on to the OTP screen.
        Activity otp = nextScreen(start(SplashScreenActivity.class, new Intent().putExtra("source", "Appboy").putExtra("cid", "c1")));
        assertEquals(OtpScreen.class, otp.getClass());
        assertEquals(mobile, otp.getIntent().getStringExtra("mobile_no"));
        assertEquals("c1", otp.getIntent().getStringExtra("cid"));
    }

    @Test
    public void activeCouponsComeFirstOnceTheLastUpdateCheckExpires() throws Exception {
        JSONObject buyer = loggedInUser();
        call("POST", "deal/101/buy", buyer.getString("auth_key"), "{}");
        // Checked a moment ago (the server's time format): the device's state routes, without a call.
        Preferences.SaveExpiryTime(app, OffsetDateTime.now().plusHours(1).toString());
        assertEquals(DashBoardScreen.class, startApp().getClass());
        // Expired: the check runs and finds the coupon, so the coupons come first.
        Preferences.SaveExpiryTime(app, OffsetDateTime.now().minusMinutes(1).toString());
        assertEquals(CouponListActivity.class, startApp().getClass());
        assertEquals(1, Preferences.GetActiveCoupons(app));
    }

    @Test
    public void expiredSessionStartsLoggedOut() {
        logIn("no-such-key", "9800000000");
        assertEquals(TourPageActivity.class, startApp().getClass());
        assertFalse(Preferences.IsLoggedIn(app));
    }

    @Test
    public void deniedPermissionsAreAskedAgainUntilGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest storage = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        // Denied for good: the dialog explains, and OK opens the app's settings.
        splash.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().toLowerCase().contains("storage"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Granted in the settings: the start goes on to ask for the location.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        ShadowActivity.PermissionsRequest location = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location.requestedPermissions[0]);

        // Granted in the system's dialog: the update check runs and the tour follows.
        shadow.clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TourPageActivity.class, nextScreen(splash).getClass());
    }

    /** Saves a session as the log-in screen leaves it. */
    private void logIn(String authKey, String mobile) {
        Preferences.SaveAuthKey(app, authKey);
        Preferences.SaveUserMobile(app, mobile);
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveMobileVerified(app, true);
    }

    /** Starts the app from its launcher screen and gives the screen it moves on to. */
    private Activity startApp() {
        return nextScreen(start(SplashScreenActivity.class, new Intent()));
    }

    private Activity nextScreen(Activity splash) {
        waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }
}
