/*
 * Exercises the sign-up and log-in screens against the server: fills the form fields, clicks the
 * submit buttons, answers the privacy-policy dialog, then checks the screen started next, the
 * session saved in Preferences and the account as the server returns it through call. Fresh mobile
 * numbers from newMobile, and emails built from them, keep each run's accounts apart. Tests that
 * need an existing account make it with loggedInUser, then clear only the device's session with
 * logOut, so the account stays on the server.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.AddMobileNumberScreen;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.LoginScreen;
import com.syvavo.android.views.activities.OtpScreen;
import com.syvavo.android.views.activities.RestaurantDetailsActivity;
import com.syvavo.android.views.activities.SignUpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 (sign up) and J5 (log in). */
public class SignUpLoginTest extends AppTest {

    @Test
    public void signUpWithAFriendsReferralCodeLeadsToTheOtpCheck() throws Exception {
        JSONObject friend = loggedInUser();
        // The friend's account supplies the referral code; logOut clears the device session so the
        // sign-up starts logged out.
        logOut();
        String mobile = newMobile();
        String email = "new" + mobile + "@example.com";
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        // Typed with a space, as numbers are often written.
        fill(signUp, "Asha Rao", email, mobile.substring(0, 5) + " " + mobile.substring(5), "password1", friend.getString("referral_code"));
        signUp.findViewById(R.id.sign_up).performClick();
        // Accepting the privacy policy is what lets the sign-up go on to the OTP screen.
        policy().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        Activity otp = next(signUp);
        assertEquals(OtpScreen.class, otp.getClass());
        assertEquals(mobile, otp.getIntent().getStringExtra("mobile_no"));
        // Sign-up already logs the device in and stores the email before the number is verified.
        assertTrue(Preferences.IsLoggedIn(app));
        assertEquals(email, Preferences.GetEmailAddress(app));
        // The server holds the account, and the referral paid both sides.
        JSONObject user = logInOnServer(email, "password1");
        assertEquals(mobile, user.getString("mobile"));
        assertEquals(Preferences.GetAuthKey(app), user.getString("auth_key"));
        assertTrue(user.getDouble("syvavo_rupees") > 0);
        // The new user and the friend must hold the same positive balance, compared to within
        // 0.001.
        assertEquals(user.getDouble("syvavo_rupees"),
                call("GET", "user", friend.getString("auth_key"), null).getJSONObject("user").getDouble("syvavo_rupees"), 0.001);
    }

    @Test
    public void signUpRefusesEmptyAndMalformedFieldsWithoutCallingTheServer() {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        // Submits the empty form: every field shows its own error.
        signUp.findViewById(R.id.sign_up).performClick();
        idle();
        assertEquals("Not a valid name", error(signUp, R.id.name));
        assertEquals("Invalid email address", error(signUp, R.id.email));
        assertEquals("Invalid phone number", error(signUp, R.id.phone_number));
        assertEquals("Minimum length is 8", error(signUp, R.id.password));

        // "0000000000" has ten digits yet is refused, and "short" has five characters, under the
        // minimum of 8.
        fill(signUp, "Asha Rao", "asha@example.com", "0000000000", "short", "");
        signUp.findViewById(R.id.sign_up).performClick();
        idle();
        assertEquals("Invalid phone number", error(signUp, R.id.phone_number));
        assertEquals("Minimum length is 8", error(signUp, R.id.password));
        // A number written with a dash is refused on the field, not parsed.
        fill(signUp, "Asha Rao", "asha@example.com", "98765-43210", "password1", "");
        ((EditText) signUp.findViewById(R.id.phone_number)).setError(null);
        // The phone error was cleared just above, so the assertion after this submit proves the
        // dashed number set it again.
        signUp.findViewById(R.id.sign_up).performClick();
        idle();
        assertEquals("Invalid phone number", error(signUp, R.id.phone_number));
        // No dialog and no started screen show that the form went no further than its own checks.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpShowsTheServersRefusals() throws Exception {
        JSONObject existing = loggedInUser();
        logOut();
        String mobile = newMobile();
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());

        // A registered email with a fresh mobile, so only the email can be refused.
        fill(signUp, "Asha Rao", existing.getString("email"), mobile, "password1", "");
        signUp.findViewById(R.id.sign_up).performClick();
        // Waits for any toast, then checks its exact text.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());

        String email = "ref" + mobile + "@example.com";
        // A new unique email this time, so only the made-up referral code can be refused.
        fill(signUp, "Asha Rao", email, mobile, "password1", "NOSUCHCODE");
        signUp.findViewById(R.id.sign_up).performClick();
        waitFor("the refusal", () -> "Invalid referral code".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());
        assertFalse(Preferences.IsLoggedIn(app));
        // The server holds no account for the second email, so a login with it must fail.
        assertFalse(call("POST", "user/login", null, "{\"email\":\"" + email + "\",\"password\":\"password1\"}").getBoolean("success"));
    }

    @Test
    public void decliningThePrivacyPolicyAfterSignUpLeavesTheDeviceLoggedOut() {
        String mobile = newMobile();
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        fill(signUp, "Asha Rao", "decline" + mobile + "@example.com", mobile, "password1", "");
        signUp.findViewById(R.id.sign_up).performClick();
        // The negative button declines the policy after the server has already accepted the
        // sign-up.
        policy().getActionButton(DialogAction.NEGATIVE).performClick();
        idle();

        Intent dashboard = shadowOf(signUp).getNextStartedActivity();
        assertEquals(DashBoardScreen.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard must start with FLAG_ACTIVITY_CLEAR_TASK set, tested as one bit of the
        // intent's flags.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Preferences.IsLoggedIn(app));
        // Declining leaves the device logged out with an empty auth key.
        assertEquals("", Preferences.GetAuthKey(app));
    }

    @Test
    public void logInWithEmailShowsTheDashboard() throws Exception {
        JSONObject user = loggedInUser();
        logOut();
        LoginScreen login = start(LoginScreen.class, new Intent());
        // "secret1" is the password these tests use for accounts made by loggedInUser.
        logIn(login, user.getString("email"), "secret1");
        // Waits until a screen has been started, then next takes it.
        waitFor("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(DashBoardScreen.class, next(login).getClass());
        assertTrue(login.isFinishing());
        assertTrue(Preferences.IsLoggedIn(app));
        assertTrue(Preferences.IsMobileVerified(app));
        assertEquals(user.getString("auth_key"), Preferences.GetAuthKey(app));
    }

    @Test
    public void logInRoutesByTheMobileNumberOrBackToAPendingRestaurant() throws Exception {
        // A number not yet verified, typed with a space: log in by it, then verify it.
        String mobile = newMobile();
        // An account made by a raw POST carries a mobile that no OTP has verified.
        call("POST", "user", null, "{\"name\":\"Ravi\",\"email\":\"m" + mobile + "@example.com\",\"mobile\":\""
                + mobile + "\",\"password\":\"secret1\"}");
        LoginScreen login = start(LoginScreen.class, new Intent());
        // Log-in by mobile number, typed with a space after five digits; the OTP screen must get
        // the digits alone.
        logIn(login, mobile.substring(0, 5) + " " + mobile.substring(5), "secret1");
        waitFor("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent otp = shadowOf(login).getNextStartedActivity();
        assertEquals(OtpScreen.class.getName(), otp.getComponent().getClassName());
        assertEquals(mobile, otp.getStringExtra("mobile_no"));
        assertFalse(Preferences.IsMobileVerified(app));

        // No number at all: add one.
        String email = "nomobile" + mobile + "@example.com";
        // An account made with no mobile at all must be sent to add one.
        call("POST", "user", null, "{\"name\":\"Ravi\",\"email\":\"" + email + "\",\"password\":\"secret1\"}");
        LoginScreen again = start(LoginScreen.class, new Intent());
        logIn(again, email, "secret1");
        waitFor("the next screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(AddMobileNumberScreen.class, next(again).getClass());

        // Verified, with a restaurant's log-in prompt pending: back to that restaurant.
        JSONObject verified = loggedInUser();
        logOut();
        // A saved restaurant id and deal type stand for a pending prompt. The log-in must reopen
        // that restaurant with both values as extras, and -1 as default makes a missing deal type
        // fail.
        Preferences.SaveRestaurantId(app, "r2");
        Preferences.SaveDealType(app, 1);
        LoginScreen fromRestaurant = start(LoginScreen.class, new Intent());
        logIn(fromRestaurant, verified.getString("email"), "secret1");
        waitFor("the next screen", () -> shadowOf(fromRestaurant).peekNextStartedActivity() != null);
        Intent restaurant = shadowOf(fromRestaurant).getNextStartedActivity();
        assertEquals(RestaurantDetailsActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("r2", restaurant.getStringExtra("id"));
        assertEquals(1, restaurant.getIntExtra("deal_type", -1));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        JSONObject user = loggedInUser();
        logOut();
        LoginScreen login = start(LoginScreen.class, new Intent());
        // A lone space in the email field still draws "Required", as the empty password does.
        logIn(login, " ", "");
        assertEquals("Required", error(login, R.id.login_email));
        assertEquals("Required", error(login, R.id.login_password));
        // No dialog appears, so the empty fields stop the log-in before any request.
        assertNull(ShadowDialog.getLatestDialog());

        // "secret2" is the wrong password for this account.
        logIn(login, user.getString("email"), "secret2");
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email/mobile or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Preferences.IsLoggedIn(app));
    }

    /**
     * Clears only the device's session flag and auth key; the server account and the other saved
     * preferences stay.
     */
    private void logOut() {
        Preferences.SaveIsLoggedIn(app, false);
        Preferences.SaveAuthKey(app, "");
    }

    private static String newMobile() {
        // Microseconds from nanoTime, last eight digits, zero-padded after "96": 1234567890123456
        // ns gives 1234567890123 µs, then 67890123, then 9667890123, always ten digits.
        return String.format("96%08d", System.nanoTime() / 1000 % 100000000);
    }

    /**
     * Overwrites all five sign-up fields in order and clicks nothing.
     */
    private static void fill(Activity signUp, String name, String email, String phone, String password, String referral) {
        ((EditText) signUp.findViewById(R.id.name)).setText(name);
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        ((EditText) signUp.findViewById(R.id.referral_code)).setText(referral);
    }

    /**
     * Fills both log-in fields, submits and idles; the callers wait for any answer from the
     * server.
     */
    private void logIn(Activity login, String emailOrMobile, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(emailOrMobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        idle();
    }

    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The privacy-policy dialog that a successful sign-up shows. */
    private MaterialDialog policy() {
        // Waits until the latest dialog is a showing MaterialDialog, then the title check makes
        // sure it is the privacy policy.
        waitFor("the privacy policy", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Privacy policy", dialog.getTitleView().getText().toString());
        return dialog;
    }

    private static JSONObject logInOnServer(String email, String password) throws Exception {
        // The body is built with JSONObject, so the email is escaped, and only the user object of
        // the reply is returned.
        return call("POST", "user/login", null, new JSONObject().put("email", email).put("password", password).toString())
                .getJSONObject("user");
    }
}
