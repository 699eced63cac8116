/*
 * Hosts the main deals screen inside a navigation drawer whose menu and header depend on the
 * stored login state. onCreate binds the views, builds the drawer, then places the deals fragment
 * in the container. setupNavigationView runs again on every onResume, so titles, the rupee balance
 * and item visibility follow changes made on other screens. Drawer picks either reload the home
 * fragment, open another screen or a help view, or log out. Logging out clears cookies and stored
 * user data, then restarts this screen.
 */
package com.syvavo.android.views.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.helpshift.Helpshift;
import com.syvavo.android.R;
import com.syvavo.android.payment.Simpl.SimplUtils;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DrawerTypeSpan;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.fragments.DealsFragment;
import com.thefinestartist.finestwebview.FinestWebView;

import de.hdodenhof.circleimageview.CircleImageView;

public class DashBoardScreen extends BaseActivity {
    private static final String TAG = "##DashboardScreen";

    /**
     * Set by the generated injector during ButterKnife.inject. It is null until onCreate injects,
     * so no method may touch it earlier.
     */
    @InjectView(R.id.drawer)
    DrawerLayout mDrawer;
    @InjectView(R.id.navigation_view)
    NavigationView mNavigationView;

    /**
     * Created in onCreate on the main thread, so posted work runs on that thread's queue.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dash_board_screen);
        // Must come before setupNavigationView and loadHomeScreen, which both read the injected
        // drawer and navigation view.
        ButterKnife.inject(this);
        mHandler = new Handler();

        setupNavigationView();
        loadHomeScreen();
    }

    /**
     * Logs an analytics event, then swaps the container content for a new deals fragment that is
     * given the drawer. The drawer's Home item calls this again.
     */
    private void loadHomeScreen() {
        // Push analytics.
        CleverTapUtils.PushEvent(this, "home_screen", null);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // replace removes whatever fragment the container holds, so repeated calls never stack
        // deals fragments.
        fragmentTransaction.replace(R.id.container, DealsFragment.GetInstance(mDrawer), "##DealsFragment##");
        fragmentTransaction.commit();
    }

    /**
     * Restyles every drawer item, sets which items show for the current login state, fills the
     * header, and attaches the click listeners. It is safe to call repeatedly because each call
     * overwrites the titles, visibility and listeners set by the last one.
     */
    private void setupNavigationView() {
        Menu menu = mNavigationView.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            Typeface typeface = Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD);
            // Every title is upper-cased before styling; for example, "Coupons" becomes "COUPONS".
            SpannableString spannableString = new SpannableString(item.getTitle().toString().toUpperCase());

            // The rupee item's title is rebuilt from the string resource plus the stored balance.
            // With a balance of 120, it reads "<RESOURCE UPPERCASED> - Rs.120".
            if (item.getItemId() == R.id.syvavo_rupees) {
                spannableString = new SpannableString(this.getString(R.string.syvavo_rupees).toUpperCase() + " - Rs." + Preferences.GetSyvavoRupees(this));
            }

            if ((item.getItemId() == R.id.refer_earn && Preferences.GetReferralCode(this) == null) || Preferences.GetReferralCode(this).isEmpty()) {
            }
            item.setVisible(false);

            // The bold typeface span covers the whole title, from 0 to its length.
            spannableString.setSpan(new DrawerTypeSpan("", typeface), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(spannableString);

            /*
                Based on different attributes
             */
            if (Preferences.IsLoggedIn(this)) {
                // When logged in, every item except Login is shown.
                if (item.getItemId() == R.id.login) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
            } else {
                // When logged out, only Login, Contact Us and Call Us are shown. This block sets
                // each item's final visibility.
                if (item.getItemId() == R.id.login
                        || item.getItemId() == R.id.contact_us
                        || item.getItemId() == R.id.call_us) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }

        // Index 0 is the first header view of the navigation view.
        View header = mNavigationView.getHeaderView(0);
        CircleImageView imageView = (CircleImageView) header.findViewById(R.id.image);
        TextView textView = (TextView) header.findViewById(R.id.name);
        textView.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
        // Logged-out users see the app icon and a fixed name. Logged-in users see their stored
        // name with the image hidden.
        if (!Preferences.IsLoggedIn(this)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.icn));
            textView.setText("Savora");
        } else {
            imageView.setVisibility(View.GONE);
            textView.setText(Preferences.GetUserName(this));
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                    Open the User profile page.
                 */
                if (Preferences.IsLoggedIn(DashBoardScreen.this)) {
                    // Only logged-in users reach the profile, and the drawer closes behind the new
                    // screen.
                    startActivity(Intents.UserProfile());
                    mDrawer.closeDrawers();
                }
            }
        });

        // Replaces any earlier listener, since this method also runs from onResume.
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes for every pick, including unknown ids that fall to default.
                mDrawer.closeDrawers();

                switch (menuItem.getItemId()) {
                    case R.id.home:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "home_clicked", null);
                        // Reloads the deals fragment in place rather than starting a new activity.
                        loadHomeScreen();
                        break;

                    case R.id.login:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "login_clicked", null);
                        // Start the Login page.
                        startActivity(Intents.WelcomeScreen());
                        break;

                    case R.id.coupons:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "coupons_clicked", null);
                        // Start the Coupons page.
                        startActivity(Intents.CouponsList());
                        break;

                    case R.id.syvavo_rupees:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "syvavo_rupees_clicked", null);
                        startActivity(Intents.SyvavoRupees());
                        break;

                    case R.id.refer_earn:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "refer_earn_clicked", null);
                        startActivity(Intents.ReferEarn());
                        break;

                    case R.id.blog:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "blog_clicked", null);
                        // Opens the blog in an in-app web view with a default title.
                        new FinestWebView.Builder(DashBoardScreen.this).titleDefault("Savora").show("https://appblog.example/");
                        break;

                    case R.id.contact_us:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "contact_us_clicked", null);
                        Helpshift.showConversation(DashBoardScreen.this);
                        break;

                    case R.id.corportate_queries:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "corporate_queries_clicked", null);
                        // Corporate queries opens the same help conversation as Contact Us; only
                        // the analytics event differs.
                        Helpshift.showConversation(DashBoardScreen.this);
                        break;

                    case R.id.faq:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "faq_clicked", null);
                        // Opens the help FAQ list instead of a conversation.
                        Helpshift.showFAQs(DashBoardScreen.this);
                        break;

                    // The logout work is posted to the handler, so it runs after this listener
                    // returns and the drawer has begun closing.
                    case R.id.logout:
                        // Push analytics.
                        CleverTapUtils.PushEvent(DashBoardScreen.this, "logout_clicked", null);
                        // Logout of the application.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CookieManager cookieManager = CookieManager.getInstance();
                                // From API 21 on, cookie removal is asynchronous and its callback
                                // only logs whether any cookies were removed. The steps after it
                                // do not wait for that callback. Older versions use the
                                // synchronous call.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                                        @Override
                                        public void onReceiveValue(Boolean aBoolean) {
                                            Log.d(TAG, "Cookie removed: " + aBoolean);
                                        }
                                    });
                                } else {
                                    cookieManager.removeAllCookie();
                                }
                                // Blanks each stored profile field, marks the user logged out and
                                // zeroes the rupee balance. The new screen's drawer reads these
                                // values.
                                Preferences.SaveUserName(DashBoardScreen.this, "");
                                Preferences.SaveUserPicUrl(DashBoardScreen.this, "");
                                Preferences.SaveUserEmail(DashBoardScreen.this, "");
                                Preferences.SaveUserMobile(DashBoardScreen.this, "");
                                Preferences.SaveAuthKey(DashBoardScreen.this, "");
                                Preferences.SaveIsLoggedIn(DashBoardScreen.this, false);
                                Preferences.SaveSyvavoRupees(DashBoardScreen.this, 0);
                                Preferences.SaveReferralCode(DashBoardScreen.this, "");
                                // Releases state held by the payment helper's static utility.
                                SimplUtils.destroy();
                                // Starting a fresh copy of this screen and finishing the current
                                // one rebuilds the drawer and header in the logged-out state.
                                startActivity(new Intent(DashBoardScreen.this, DashBoardScreen.class));
                                finish();
                            }
                        });
                        break;

                    default:
                        break;
                }

                // Returning false means the drawer does not mark the tapped item as selected.
                return false;
            }
        });
    }

    /**
     * onResume also follows onCreate, so at first start the drawer is built twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupNavigationView();
    }
}
