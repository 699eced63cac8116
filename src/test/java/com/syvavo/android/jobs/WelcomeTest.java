/*
 * Checks the first-run tour pager and the welcome screen's buttons by clicking views and reading
 * which activity each one starts and whether the screen finishes. frames pumps the main looper in
 * 16 ms steps and draws the window at each step, which is what moves the pager's animated scroll,
 * so page checks follow it. googleLogin clears the device's accounts, adds a new Google one, runs
 * the social-login screen to its end and returns the privacy-policy dialog the welcome screen then
 * shows, which the test accepts or declines.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.AddMobileNumberScreen;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.LoginScreen;
import com.syvavo.android.views.activities.SignUpActivity;
import com.syvavo.android.views.activities.SocialLoginActivity;
import com.syvavo.android.views.activities.TourPageActivity;
import com.syvavo.android.views.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J2 (first-run tour) and J3 (welcome screen). */
public class WelcomeTest extends AppTest {

    @Test
    public void tourSkipsOrStepsThroughThreePagesToTheDashboard() {
        TourPageActivity tour = start(TourPageActivity.class, new Intent());
        ViewPager pager = tour.findViewById(R.id.pager);
        TextView left = tour.findViewById(R.id.left);
        TextView right = tour.findViewById(R.id.right);
        assertTrue(shows(tour, "Find deals near you"));
        assertEquals("SKIP", left.getText().toString());

        // Skip opens the dashboard over the tour.
        left.performClick();
        assertEquals(DashBoardScreen.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        // Skip leaves the tour open beneath, so the same tour is stepped through below.
        assertFalse(tour.isFinishing());

        right.performClick();
        frames(tour);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("BACK", left.getText().toString());
        assertEquals("NEXT", right.getText().toString());

        left.performClick();
        frames(tour);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("SKIP", left.getText().toString());

        right.performClick();
        // Two clicks before any frames still reach page 2; the pager only needs frames to finish
        // scrolling there.
        right.performClick();
        frames(tour);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shows(tour, "Pay and save"));
        assertFalse(shows(tour, "Find deals near you"));
        assertEquals("DONE", right.getText().toString());
        // Reaching the last page starts nothing; only a click on DONE does.
        assertNull(shadowOf(tour).getNextStartedActivity());

        // Back steps the pager one page back instead of closing the tour.
        tour.onBackPressed();
        frames(tour);
        assertEquals(1, pager.getCurrentItem());
        right.performClick();
        // The first click goes from page 1 to 2, and the second is DONE, which opens the
        // dashboard.
        right.performClick();
        frames(tour);
        assertEquals(DashBoardScreen.class, next(tour).getClass());
    }

    @Test
    public void welcomeOffersSignUpLogInAndSkip() {
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        assertTrue(shows(welcome, "SIGN UP"));
        welcome.findViewById(R.id.sign_up).performClick();
        assertEquals(SignUpActivity.class, next(welcome).getClass());
        // Sign up and log in both finish the welcome screen.
        assertTrue(welcome.isFinishing());

        welcome = start(WelcomeActivity.class, new Intent());
        welcome.findViewById(R.id.login).performClick();
        assertEquals(LoginScreen.class, next(welcome).getClass());
        assertTrue(welcome.isFinishing());

        // Skip leaves the welcome screen under the dashboard.
        welcome = start(WelcomeActivity.class, new Intent());
        welcome.findViewById(R.id.skip).performClick();
        assertEquals(DashBoardScreen.class, next(welcome).getClass());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void googleLoginCountsOnlyOnceThePrivacyPolicyIsAccepted() {
        // Declined: nothing of the account stays on the device.
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        MaterialDialog policy = googleLogin(welcome);
        // Declining still opens the dashboard, but as a new task with the welcome screen cleared.
        policy.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        Intent dashboard = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DashBoardScreen.class.getName(), dashboard.getComponent().getClassName());
        // Tests only this one flag bit; other flags may be set too.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Preferences.IsLoggedIn(app));
        assertEquals("", Preferences.GetAuthKey(app));

        // Accepted: logged in, and a new account is asked for its mobile number.
        welcome = start(WelcomeActivity.class, new Intent());
        policy = googleLogin(welcome);
        policy.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(AddMobileNumberScreen.class, next(welcome).getClass());
        assertTrue(Preferences.IsLoggedIn(app));
        // A non-empty key is saved only after the policy is accepted.
        assertFalse(Preferences.GetAuthKey(app).isEmpty());
    }

    /** Lets the screen draw its frames, as the display would, until the pager's scroll (which runs on them) settles. */
    private static void frames(TourPageActivity tour) {
        ViewPager pager = tour.findViewById(R.id.pager);
        View decor = tour.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 100 steps of 16 ms, about 1.6 s of looper time, each followed by a draw of the
        // whole window.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
            // Settled when the scroll sits exactly on the current page: page 2 at width 480 means
            // scrollX 960.
            if (pager.getScrollX() == pager.getCurrentItem() * pager.getWidth()) {
                break;
            }
        }
    }

    /** Logs in with a new Google account on the device; gives the privacy-policy dialog shown. */
    private MaterialDialog googleLogin(WelcomeActivity welcome) {
        AccountManager accounts = AccountManager.get(app);
        // Removes every account so the Google login can only pick the new one.
        for (Account account : accounts.getAccounts()) {
            accounts.removeAccountExplicitly(account);
        }
        // The nanoTime address is new to the server, so the login makes a new account.
        shadowOf(accounts).addAccount(new Account("g" + System.nanoTime() + "@example.com", "com.google"));
        welcome.findViewById(R.id.google_plus_login).performClick();
        // Peeked before next takes it off the queue, to serve as the request that the result is
        // matched to.
        Intent request = shadowOf(welcome).peekNextStartedActivity();
        Activity social = next(welcome);
        assertEquals(SocialLoginActivity.class, social.getClass());
        waitFor("the Google login", social::isFinishing);
        shadowOf(welcome).receiveResult(request, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
        idle();
        MaterialDialog policy = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals("Privacy policy", policy.getTitleView().getText().toString());
        return policy;
    }
}
