/*
 * Drives the account screens end to end under Robolectric against the backend reached by call().
 * Each test starts a screen, types into its fields, clicks, waits, and then checks field errors,
 * toasts, dialogs, result intents and what the server stores. The latest toast and the latest
 * dialog stay set across steps, so a test resets the toast or waits on specific dialog text before
 * looking for a new one. Mail and SMS are checked by scanning the text in the test.console system
 * property, and results between screens are handed back by hand with returnResult.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.AddMobileNumberScreen;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.ForgotPasswordActivity;
import com.syvavo.android.views.activities.LoginScreen;
import com.syvavo.android.views.activities.OtpScreen;
import com.syvavo.android.views.activities.ResetPasswordActivity;
import com.syvavo.android.views.activities.SocialLoginActivity;
import com.syvavo.android.views.activities.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J6 forgot password, J7 change password, J8 Facebook login, J9 Google+ login, J10 add mobile, J11 OTP. */
public class AccountTest extends AppTest {

    // J6

    @Test
    public void forgotPasswordFromTheLoginScreenMailsANewPassword() throws Exception {
        JSONObject user = loggedInUser();
        LoginScreen login = start(LoginScreen.class, new Intent());
        click(login, R.id.forgot_password);
        Activity forgot = next(login);
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        assertTrue(shows(forgot, "we will mail you a new password"));

        type(forgot, R.id.email, user.getString("email"));
        click(forgot, R.id.submit);
        // The screen finishing itself is the sign that the server's reply arrived and was a
        // success.
        waitFor("the reply", forgot::isFinishing);
        assertEquals("A new password has been sent to " + user.getString("email"), ShadowToast.getTextOfLatestToast());
        // Takes the last password mailed to this address, so if several were mailed the newest one
        // wins.
        String mailed = mailedPassword(user.getString("email"));
        assertTrue(login(user.getString("email"), mailed).getBoolean("success"));
        // secret1, the password the test user is expected to start with, must now fail, so the
        // mailed one replaced it.
        assertFalse(login(user.getString("email"), "secret1").getBoolean("success"));
    }

    @Test
    public void forgotPasswordRefusesBadAndUnknownAddresses() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
        EditText email = forgot.findViewById(R.id.email);
        // An empty field is refused on the device with the same error as a malformed address.
        click(forgot, R.id.submit);
        assertEquals("Invalid email address", String.valueOf(email.getError()));
        type(forgot, R.id.email, "not-an-address");
        click(forgot, R.id.submit);
        assertEquals("Invalid email address", String.valueOf(email.getError()));
        // No dialog yet shows both refusals stayed on the device; the unknown address below does
        // reach the server and leaves a dialog, closed by the time its toast shows.
        assertNull(ShadowDialog.getLatestDialog());

        // The nanoTime suffix gives an address no account has, on each run.
        type(forgot, R.id.email, "nobody" + System.nanoTime() + "@example.com");
        click(forgot, R.id.submit);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account is registered with this email", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal so the address can be corrected.
        assertFalse(forgot.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // J7

    @Test
    public void changePasswordWhenLoggedIn() throws Exception {
        JSONObject user = loggedInUser();
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        click(reset, R.id.submit);
        // The screen closes only after the server accepts the change, so its finishing marks the
        // reply.
        waitFor("the reply", reset::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(login(user.getString("email"), "newpass1").getBoolean("success"));
        assertFalse(login(user.getString("email"), "secret1").getBoolean("success"));
    }

    @Test
    public void changePasswordRefusesMismatchShortPasswordAndExpiredSession() throws Exception {
        JSONObject user = loggedInUser();
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
        EditText confirm = reset.findViewById(R.id.confirm_password);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass2");
        click(reset, R.id.submit);
        // A mismatch is caught on the device and marked on the confirm field, before any request
        // is made.
        assertEquals("Not matching with Password", String.valueOf(confirm.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        type(reset, R.id.password, "abc");
        type(reset, R.id.confirm_password, "abc");
        click(reset, R.id.submit);
        // The short password is reported through a toast rather than a field error, so the test
        // waits for one.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password must have at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());

        // Clears the previous toast; without this the wait below would pass at once on the old
        // short-password message.
        ShadowToast.reset();
        // An auth key the server does not know makes the change request come back as an expired
        // session.
        Preferences.SaveAuthKey(app, "expired");
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        click(reset, R.id.submit);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        // secret1 still working shows none of the three refusals changed the stored password.
        assertTrue(login(user.getString("email"), "secret1").getBoolean("success"));
    }

    // J8

    /**
     * The real SDK can't reach Facebook here. The test answers for Facebook's login screen with a
     * token; the app then asks Facebook's Graph for the profile, which fails, and reports failure.
     */
    @Test
    public void facebookLoginOpensFacebookAndFailsWithoutItsProfile() throws Exception {
        // No Play services on this device: the SDK's bind to the advertising-id service fails.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        click(welcome, R.id.facebook_login);
        Activity social = next(welcome);
        // Peeking leaves the request queued; it shows the SDK asked FacebookActivity for a result.
        Intent toFacebook = shadowOf(social).peekNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), toFacebook.getComponent().getClassName());

        // Answers that request with the RESULT_OK token from facebookToken, as the SDK's own login
        // screen would.
        shadowOf(social).receiveResult(toFacebook, Activity.RESULT_OK, facebookToken(toFacebook));
        waitFor("the profile", social::isFinishing);
        // -1 as the default makes a missing result extra fail the check instead of passing on a
        // default value.
        assertEquals(SocialLoginActivity.LOGIN_FAILURE, shadowOf(social).getResultIntent().getIntExtra("result", -1));
        // The welcome screen only reacts, here with its toast, once the social screen's result is
        // handed back to it.
        returnResult(social, welcome);
        assertEquals("There was some issue with social login, please try again !!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * What the screen does with the profile Facebook's Graph would give: POST user/facebook. The
     * Graph's answer can't come here, so the test calls the screen's own method that it feeds.
     */
    @Test
    public void facebookProfileSignsUpWithUserFacebook() throws Exception {
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START"); // as above
        String email = "fb" + System.nanoTime() + "@example.com";
        SocialLoginActivity social = start(SocialLoginActivity.class, Intents.FacebookLogin());
        // The private method is found by its exact parameter list; if that list changes,
        // getDeclaredMethod throws NoSuchMethodException and the test fails.
        java.lang.reflect.Method sendFbDetails = SocialLoginActivity.class.getDeclaredMethod("sendFbDetails",
                String.class, String.class, String.class, String.class, int.class, String.class, String.class);
        sendFbDetails.setAccessible(true);
        // The fourth argument, fb-token, is the value the server must store as fb_token below.
        sendFbDetails.invoke(social, email, "Asha", "1234", "fb-token", 25, "female", "01/02/1990");
        waitFor("the sign-up", social::isFinishing);

        Intent result = shadowOf(social).getResultIntent();
        assertEquals(SocialLoginActivity.LOGIN_SUCCESS, result.getIntExtra("result", -1));
        // true as the default makes only an explicit false pass.
        assertFalse(result.getBooleanExtra("mobile_added", true));
        // Reading the user with the key the screen saved proves the session on the device belongs
        // to the new account.
        JSONObject user = call("GET", "user", Preferences.GetAuthKey(app), null).getJSONObject("user");
        assertEquals(email, user.getString("email"));
        assertTrue(user.getBoolean("is_fb"));
        assertEquals("fb-token", user.getString("fb_token"));
    }

    // J9

    @Test
    public void googlePlusLoginOfANewUserAsksForTheMobileNumber() throws Exception {
        String email = "gplus" + System.nanoTime() + "@example.com";
        // A Google-type account on the shadow AccountManager, with an address the server has not
        // seen, lets the Google+ path sign up a new user.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        click(welcome, R.id.google_plus_login);
        Activity social = next(welcome);
        assertEquals(SocialLoginActivity.class, social.getClass());
        waitFor("the login", social::isFinishing);

        Intent result = shadowOf(social).getResultIntent();
        assertEquals(SocialLoginActivity.LOGIN_SUCCESS, result.getIntExtra("result", -1));
        assertFalse(result.getBooleanExtra("mobile_added", true));
        JSONObject user = call("GET", "user", Preferences.GetAuthKey(app), null).getJSONObject("user");
        assertEquals(email, user.getString("email"));
        assertEquals(email.substring(0, email.indexOf('@')), user.getString("name"));

        // Handing the result back makes the welcome screen show its dialog, which the positive
        // button then accepts.
        returnResult(social, welcome);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(Preferences.IsLoggedIn(app));
        assertEquals(AddMobileNumberScreen.class, next(welcome).getClass());
    }

    @Test
    public void googlePlusLoginOfAKnownVerifiedUserGoesToTheDashboard() throws Exception {
        JSONObject known = loggedInUser();
        // Clears the device's session while the server still knows the user, so the login must
        // find the existing account.
        Preferences.SaveAuthKey(app, "");
        Preferences.SaveIsLoggedIn(app, false);
        shadowOf(AccountManager.get(app)).addAccount(new Account(known.getString("email"), "com.google"));
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        click(welcome, R.id.google_plus_login);
        Activity social = next(welcome);
        waitFor("the login", social::isFinishing);

        assertTrue(shadowOf(social).getResultIntent().getBooleanExtra("mobile_verified", false));
        // The saved key equals the known user's, showing the server returned that account rather
        // than making a new one.
        assertEquals(known.getString("auth_key"), Preferences.GetAuthKey(app));
        returnResult(social, welcome);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(DashBoardScreen.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    // J10

    @Test
    public void addMobileNumberWithAReferralCode() throws Exception {
        // Made first so its referral code exists when the second user enters it; userWithoutMobile
        // then replaces the device's session with the new user.
        JSONObject referrer = loggedInUser();
        JSONObject user = userWithoutMobile();
        String mobile = freeMobile();
        AddMobileNumberScreen add = start(AddMobileNumberScreen.class, Intents.AddMobileNumber());
        type(add, R.id.phone_number_value, mobile);
        type(add, R.id.referral_code_value, referrer.getString("referral_code"));
        click(add, R.id.submit);
        waitFor("the next screen", add::isFinishing);

        Activity otp = next(add);
        assertEquals(OtpScreen.class, otp.getClass());
        assertTrue(shows(otp, mobile));
        // The number entered is also kept on the device for the OTP step.
        assertEquals(mobile, Preferences.GetMobileNumber(app));
        JSONObject stored = call("GET", "user", user.getString("auth_key"), null).getJSONObject("user");
        assertEquals(mobile, stored.getString("mobile"));
        // m_valid2 stays false: the number is stored but not yet verified.
        assertFalse(stored.getBoolean("m_valid2"));
        // A positive balance shows the referral code was credited to this user.
        assertTrue(stored.getDouble("syvavo_rupees") > 0);
    }

    @Test
    public void addMobileNumberRefusesBadTakenAndUnknownReferral() throws Exception {
        JSONObject other = loggedInUser();
        // Its result is not needed: the call only puts the device in a logged-in session without a
        // mobile number.
        userWithoutMobile();
        AddMobileNumberScreen add = start(AddMobileNumberScreen.class, Intents.AddMobileNumber());
        EditText phone = add.findViewById(R.id.phone_number_value);
        // Empty gives Required and five digits give Invalid phone number, both without a request
        // being sent.
        click(add, R.id.submit);
        assertEquals("Required", String.valueOf(phone.getError()));
        type(add, R.id.phone_number_value, "98765");
        click(add, R.id.submit);
        assertEquals("Invalid phone number", String.valueOf(phone.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        // Uses the other user's own mobile and code, so the number is already taken.
        type(add, R.id.phone_number_value, other.getString("mobile"));
        type(add, R.id.referral_code_value, other.getString("referral_code"));
        click(add, R.id.submit);
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(dialogText().contains("This mobile number is already registered"));
        // Refused, so no referral bonus went to either side.
        assertEquals(0, call("GET", "user", other.getString("auth_key"), null).getJSONObject("user").getDouble("syvavo_rupees"), 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        type(add, R.id.phone_number_value, freeMobile());
        type(add, R.id.referral_code_value, "NOSUCHCODE");
        click(add, R.id.submit);
        // The earlier refusal's dialog is still the latest MaterialDialog, so the wait checks its
        // text instead of its type.
        waitFor("the refusal", () -> dialogText().contains("Invalid referral code"));
        assertFalse(add.isFinishing());
        // Refused, so no OTP screen was started.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    // J11

    @Test
    public void verifyMobileByOtpAfterAWrongOneAndAResend() throws Exception {
        String mobile = freeMobile();
        JSONObject user = userWithoutMobile();
        // Sets the mobile on the server directly, with no OTP sent for it.
        call("PUT", "user/update_profile", user.getString("auth_key"), "{\"mobile_no\":\"" + mobile + "\"}");
        Preferences.SaveUserMobile(app, mobile);
        // Counts the SMS already logged for this number so the checks below compare only what this
        // test adds.
        int sent = smsCount(mobile);

        OtpScreen screen = start(OtpScreen.class, Intents.OtpConfirmation().putExtra("mobile_no", mobile));
        // With none of the extras used in the coupon test below, the screen sends an OTP as it
        // opens.
        waitFor("the OTP", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("OTP sent to +91 " + mobile, ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, smsCount(mobile));
        String otp = lastOtp(mobile);

        ShadowToast.reset();
        // Picks a code that surely differs from the real one: 0000, unless the real OTP is 0000,
        // then 1111.
        type(screen, R.id.otp_value, otp.equals("0000") ? "1111" : "0000");
        click(screen, R.id.verify_otp);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ShadowToast.reset();
        click(screen, R.id.resend_otp);
        waitFor("the resend", () -> ShadowToast.getTextOfLatestToast() != null);
        // sent + 2 counts the first OTP and the resend.
        assertEquals(sent + 2, smsCount(mobile));

        // The code is read again after the resend, so the newest one is typed.
        type(screen, R.id.otp_value, lastOtp(mobile));
        click(screen, R.id.verify_otp);
        waitFor("the check", screen::isFinishing);
        assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.IsMobileVerified(app));
        assertEquals(DashBoardScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call("GET", "user", user.getString("auth_key"), null).getJSONObject("user").getBoolean("m_valid2"));
    }

    @Test
    public void otpFromACouponReturnsToItWithoutSendingAgain() throws Exception {
        String mobile = freeMobile();
        JSONObject user = userWithoutMobile();
        call("PUT", "user/update_profile", user.getString("auth_key"), "{\"mobile_no\":\"" + mobile + "\"}");
        Preferences.SaveUserMobile(app, mobile);
        int sent = smsCount(mobile);

        // With these three extras the screen sends no OTP and, once verified, finishes with
        // RESULT_OK instead of starting another screen, as the checks below require.
        OtpScreen screen = start(OtpScreen.class, Intents.OtpConfirmation()
                .putExtra("should_finish", false).putExtra("return_back", true).putExtra("send_otp", false));
        assertTrue(shows(screen, mobile));
        click(screen, R.id.verify_otp);
        // An empty code is refused on the field before any request is made.
        assertEquals("Required", String.valueOf(((EditText) screen.findViewById(R.id.otp_value)).getError()));

        // lastOtp's code is accepted although this screen sent none.
        type(screen, R.id.otp_value, lastOtp(mobile));
        click(screen, R.id.verify_otp);
        waitFor("the check", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(sent, smsCount(mobile));
    }

    // Helpers

    /** Clicks a view as a user would, and lets the app work (ButterKnife takes no second click before that). */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text directly; unlike click it does not idle, since typing starts no work until a
     * click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Passes from's own start intent as the request so the shadow finds the matching request code,
     * then idles so the receiving screen acts on the result.
     */
    private void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** What Facebook's login screen answers for the request it was given: a token. */
    private static Intent facebookToken(Intent toFacebook) throws Exception {
        // The SDK packs its login request into a bundle under this key; the token answer must be
        // built for that same request.
        Object request = toFacebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the SDK's app id, user id 1234 and the email permission, with null for the
        // declined permissions and both dates.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "1234",
                java.util.Collections.singleton("email"), null, AccessTokenSource.WEB_VIEW, null, null);
        // createTokenResult is not public, so it is reached by reflection, looked up with the
        // request's runtime class as its first parameter type.
        java.lang.reflect.Method created = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        created.setAccessible(true);
        // The result goes under the key that the SDK's login fragment reads back.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) created.invoke(null, request, token));
    }

    private static String dialogText() {
        // Empty when the latest dialog is missing or of another type, since instanceof is false
        // for null.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()) : "";
    }

    private static JSONObject login(String email, String password) throws Exception {
        // Logs in with no auth key; the reply's success flag tells whether the pair is accepted.
        return call("POST", "user/login", null, new JSONObject().put("email", email).put("password", password).toString());
    }

    private static String console() {
        return System.getProperties().get("test.console").toString();
    }

    private static String mailedPassword(String email) {
        // Pattern.quote keeps the address's dots literal, and the lazy .*? stops at the first "
        // password " on the line; the loop keeps the last match, so for two mails to one address
        // the newer password wins, and null comes back when none was mailed.
        Matcher m = Pattern.compile("\\[mail\\] To: " + Pattern.quote(email) + " \\|.*? password (\\S+) and").matcher(console());
        String password = null;
        while (m.find()) {
            password = m.group(1);
        }
        return password;
    }

    private static int smsCount(String mobile) {
        // Counts every SMS line sent to this number; plain digits need no quoting in the pattern.
        Matcher m = Pattern.compile("\\[sms\\] To: " + mobile + " \\|").matcher(console());
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    private static String freeMobile() {
        // Gives 97 and eight zero-padded digits from the microsecond clock: nanoTime
        // 123456789012345 gives 123456789012, mod 100000000 is 56789012, so 9756789012.
        return String.format("97%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** A new user with no mobile number, logged in on the device as a social login leaves it. */
    private JSONObject userWithoutMobile() throws Exception {
        // Created through POST user with no mobile, then saved in Preferences as a login leaves
        // it: logged in, empty mobile, not verified.
        String email = "nomobile" + System.nanoTime() + "@example.com";
        JSONObject user = call("POST", "user", null, new JSONObject().put("name", "No Mobile").put("email", email)
                .put("password", "secret1").toString()).getJSONObject("user");
        Preferences.SaveAuthKey(app, user.getString("auth_key"));
        Preferences.SaveUserId(app, user.getString("id"));
        Preferences.SaveUserEmail(app, email);
        Preferences.SaveUserMobile(app, "");
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveMobileVerified(app, false);
        return user;
    }
}
