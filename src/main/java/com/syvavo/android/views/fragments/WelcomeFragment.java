/*
 * Shows the welcome screen and routes the user from it. Sign-up, login and skip start their
 * activity with the host's intent extras copied over. The social buttons start a login activity
 * for a result, Google only once the accounts permission is granted. A successful result opens a
 * privacy-policy dialog. Accepting marks the user logged in and moves on, while declining wipes
 * cookies and stored user data and restarts at the dashboard.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.R;
import com.syvavo.android.payment.Simpl.SimplUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.activities.SocialLoginActivity;

public final class WelcomeFragment extends BaseFragment {

    public static final String TAG = "##SplashScreenFragment##";
    private static final String SCREEN_NAME = "welcome_screen";

    private boolean isFirstTime = true;

    @InjectView(R.id.login)
    TextView mLogin;

    @InjectView(R.id.skip)
    TextView mSkip;

    @InjectView(R.id.tagline)
    TextView mTagline;

    @InjectView(R.id.sign_up)
    TextView mSignUp;


    public static WelcomeFragment GetInstance() {
        return new WelcomeFragment();
    }

    @OnClick(R.id.sign_up)
    void signup() {
        startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.SignUp()));
        getActivity().finish();
    }

    @OnClick(R.id.login)
    void login() {
        startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.Login()));
        getActivity().finish();
    }

    /**
     * Unlike signup and login, skip does not finish the host activity, so the welcome screen stays
     * beneath the dashboard.
     */
    @OnClick(R.id.skip)
    void skip() {
        startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.Dashboard()));
    }

    @OnClick(R.id.google_plus_login)
    void googlePlusLogin() {
        checkForAccountsPermission();
    }

    /**
     * Request code 2 here and 1 for Google are never compared, because onActivityResult ignores
     * requestCode and handles both logins the same way.
     */
    @OnClick(R.id.facebook_login)
    void facebookLogin() {
        startActivityForResult(Intents.FacebookLogin(), 2);
    }

    @Override
    public
    View onCreateView(final LayoutInflater inflater,
                      final ViewGroup container,
                      final Bundle savedInstanceState) {
        // The view is inflated unattached because the fragment manager adds it to the container
        // itself. inject must run before the typeface calls, since the fields are null until it
        // does.
        View view = inflater.inflate(R.layout.fragment_splash_screen,
                container, false);
        ButterKnife.inject(this, view);
        mSignUp.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mLogin.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mSkip.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mTagline.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data or no result extra is silently ignored. Any value other than
        // LOGIN_SUCCESS shows the retry toast.
        if (data != null && data.hasExtra("result")) {
            if (data.getIntExtra("result", 0) == SocialLoginActivity.LOGIN_SUCCESS) {
                acceptPolicy(data);
            } else {
                Toast.makeText(getActivity(), "There was some issue with social login, please try again !!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On grant it starts the Google login. On denial it shows the settings dialog only when
     * shouldShowRequestPermissionRationale is false, which after a denial means the user asked not
     * to be prompted again. Any other denial is silent.
     */
    public void checkForAccountsPermission() {
        checkAndRequestPermission(Manifest.permission.GET_ACCOUNTS,
                GET_ACCOUNTS_PERMISSION,
                new BaseFragment.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int permissionCode) {
                        signUpWithGPlus();
                    }

                    @Override
                    public void permissionDenied(int permissionCode) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.GET_ACCOUNTS)) {
                            // Pressing OK opens the settings screen, and a toast says where to
                            // re-enable the permission.
                            DialogUtil.getDialogBuilder(getActivity(), getString(R.string.get_google_account_message), getString(R.string.ok), "")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            openSettings();
                                            Toast.makeText(getActivity(), "Please click on Permissions to edit app permission.", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    private void signUpWithGPlus() {
        Log.d(TAG, "Signining up with google plus");
        startActivityForResult(Intents.GooglePlusLogin(), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Login is recorded only on accept, which passes the returned intent on to
     * switchActivityByIntent. Decline undoes the social sign-in through clearSignin.
     */
    private void acceptPolicy(final Intent data) {
        DialogUtil.getDialogBuilder(getActivity(),
                getString(R.string.privacy_policy_content),
                getString(R.string.accept),
                getString(R.string.decline))
                .title(getString(R.string.privacy_policy))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        switchActivityByIntent(data);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clearSignin();
                    }
                })
                .show();
    }

    private void clearSignin() {
        // The reset is posted to the base fragment's handler, so it runs after the dialog callback
        // has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();
                // removeAllCookies with a callback exists only from API 21. Older devices use the
                // synchronous removeAllCookie.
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
                // Stored user fields are blanked and the logged-in flag is cleared, so the
                // dashboard starts as a signed-out user.
                Preferences.SaveUserName(getActivity(), "");
                Preferences.SaveUserPicUrl(getActivity(), "");
                Preferences.SaveUserEmail(getActivity(), "");
                Preferences.SaveUserMobile(getActivity(), "");
                Preferences.SaveAuthKey(getActivity(), "");
                Preferences.SaveIsLoggedIn(getActivity(), false);
                Preferences.SaveSyvavoRupees(getActivity(), 0);
                Preferences.SaveReferralCode(getActivity(), "");
                SimplUtils.destroy();
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return
                // to the welcome screen.
                startActivity(Intents.Dashboard().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
            }
        });
    }

    /**
     * An absent mobile_added or mobile_verified extra counts as false, so either one missing or
     * false sends the user to mobile-number entry without clearing the task. Only when both are
     * true does routing go further.
     */
    private void switchActivityByIntent(Intent data) {
        Preferences.SaveIsLoggedIn(getActivity(), true);
        if (!data.getBooleanExtra("mobile_added", false)) {
            startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.AddMobileNumber()));
        } else if (!data.getBooleanExtra("mobile_verified", false)) {
            startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.AddMobileNumber()));
        } else {
            String restaurantId = Preferences.GetRestaurantId(getActivity());
            int dealType = Preferences.GetDealType(getActivity());
            // A non-empty saved restaurant id takes priority over the dashboard and opens that
            // restaurant with the saved deal type.
            if(restaurantId != null && !restaurantId.isEmpty()) {
                startActivity(Intents.RestaurantDetails(restaurantId, dealType).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                startActivity(Intents.Dashboard().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
        // The host activity is finished on every branch, including the mobile-number ones that
        // keep the task.
        getActivity().finish();
    }
}
