/*
 * Runs the sign-up screen, with an email/password form and Google and Facebook alternatives.
 * signUp checks the form and calls signUpUser, which shows a loader and calls User.SignUp. Results
 * are posted through mHandler before they touch the UI. A form success, or a social result in
 * onActivityResult, leads to acceptPolicy. Accepting stores the login state and routes to the
 * dashboard, restaurant details, OTP confirmation or add-mobile screen. Declining runs
 * clearSignin. sendOtp is decided in onCreateView and read later by signUpUser, so the view must
 * be created before any submit.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.payment.Simpl.SimplUtils;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.activities.SocialLoginActivity;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.util.Map;

public final class SignUpFragment extends BaseFragment {

    public static final String TAG="##SignUpFragment##";
    private static final String SCREEN_NAME="sign_up_screen";

    /**
     * These view fields are null until ButterKnife.inject runs in onCreateView, and the injector's
     * reset nulls them again.
     */
    @InjectView(R.id.email)
    EditText mEmailAddress;
    @InjectView(R.id.name)
    EditText mName;
    @InjectView(R.id.phone_number)
    EditText mPhoneNumber;
    @InjectView(R.id.password)
    EditText mPassword;
    @InjectView(R.id.referral_code)
    EditText mReferralCode;
    @InjectView(R.id.sign_up)
    TextView mSignUp;
    @InjectView(R.id.login)
    TextView mLogin;
    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.register)
    TextView mRegister;
    @InjectView(R.id.alreadyuser)
    TextView mAlreadyUser;

    private boolean isFirstTime=true;
    /**
     * Stays false unless RECEIVE_SMS was granted when the view was created. It is sent to
     * User.SignUp as the send-OTP flag.
     */
    private boolean sendOtp=false;

    /**
     * Finishes the host activity after starting Login, so pressing back from Login does not return
     * here.
     */
    @OnClick(R.id.login)
    void login(){
        startActivity(Intents.Login());
        getActivity().finish();
    }

    /**
     * checkAndRequestPermission comes from BaseFragment. On grant it opens Google sign-in for
     * result code 1, and the answer arrives in onActivityResult.
     */
    @OnClick(R.id.google_plus_login)
    void googlePlusLogin(){
        checkAndRequestPermission(Manifest.permission.GET_ACCOUNTS, GET_ACCOUNTS_PERMISSION, new PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                signUpWithGPlus();
            }

            @Override
            public void permissionDenied(int requestCode) {
                // A false rationale after a denial means the system will not prompt again. The
                // dialog then sends the user to the app settings, the only place the permission
                // can still be granted. Otherwise the denial is silent.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)){
                    DialogUtil.getDialogBuilder(getActivity(),getString(R.string.get_google_account_message),getString(R.string.ok),"")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    openSettings();
                                    Toast.makeText(getActivity(), "Please click on Permissions to edit App Permission.", Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }
            }
        });
    }

    @OnClick(R.id.facebook_login)
    void facebookLogin(){
        // Request code 2. onActivityResult never checks the request code, so Facebook and Google
        // results go through the same handling.
        startActivityForResult(Utility.copyExtras(getActivity().getIntent(), Intents.FacebookLogin()),2);
    }

    public static SignUpFragment GetInstance(){
        return new SignUpFragment();
    }

    /**
     * Every check runs even after an earlier one fails, so all bad fields get errors. A later
     * check on the same field overwrites an earlier message. For example, an empty name shows "Not
     * a valid name" because "" fails the regex, and an empty phone ends on "Invalid phone number".
     */
    @OnClick(R.id.sign_up)
    void signUp(){

        boolean valid = true;
        if (mName.getText().toString().trim().isEmpty()) {
            mName.setError("Required");
            valid = false;
        }

        if (mEmailAddress.getText().toString().trim().isEmpty()) {
            mEmailAddress.setError("Required");
            valid = false;
        }

        if (mPhoneNumber.getText().toString().trim().isEmpty()) {
            mPhoneNumber.setError("Required");
            valid = false;
        }

        if (mPassword.getText().toString().trim().isEmpty()) {
            mPassword.setError("Required");
            valid = false;
        }

        // Tests the untrimmed text with letters and spaces only. "Anne-Marie" fails. "   " passes
        // here but already failed the trimmed empty check, so "Required" stays.
        if (!mName.getText().toString().matches("[a-zA-Z ]+")) {
            mName.setError("Not a valid name");
            valid = false;
        }
        if(mPhoneNumber.getText().toString().trim().length()<10){
            mPhoneNumber.setError("Invalid Mobile Number");
            valid=false;
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(mEmailAddress.getText().toString().trim()).matches()) {
            mEmailAddress.setError("Invalid email address");
            valid = false;
        }

        // Length counts untrimmed characters, so eight spaces pass this check. They still fail the
        // trimmed empty check above.
        if(!(mPassword.getText().length()>=8)){
            mPassword.setError("Minimum length is 8");
            valid=false;
        }
        // Also rejects anything but digits, all zeros, such as "0000000000", and anything that is
        // not exactly 10 characters after Utility.removeWhiteSpaces. "98765 43210" passes, and
        // "+919876543210" and "98765-43210" do not. isDigitsOnly runs before Double.valueOf, so
        // the parse only ever sees digits and cannot throw.
        if (!Patterns.PHONE.matcher(mPhoneNumber.getText().toString().trim()).matches()
                || !TextUtils.isDigitsOnly(Utility.removeWhiteSpaces(mPhoneNumber.getText().toString()))
                || Double.valueOf(Utility.removeWhiteSpaces(mPhoneNumber.getText().toString()))==0
                || Utility.removeWhiteSpaces(mPhoneNumber.getText().toString().trim()).length()!=10) {
            mPhoneNumber.setError("Invalid phone number");
            valid = false;
        }
        // Sign-up runs only when no check failed. Otherwise the field errors stay visible and
        // nothing is sent.
        if(valid)
            signUpUser();
    }

    public void signUpUser(){
        final Dialog dialog= ApiLoaderDialog.ShowDialog(getActivity(),getActivity().getString(R.string.signing_in_text));
        // Only the phone is trimmed and stripped of whitespace. Name, email, password and referral
        // code go exactly as typed, including surrounding spaces.
        User.SignUp(mName.getText().toString(),mEmailAddress.getText().toString(), Utility.removeWhiteSpaces(mPhoneNumber.getText().toString().trim())
                ,mPassword.getText().toString(),sendOtp,mReferralCode.getText().toString(),new ModelListener<User>() {
            @Override
            public void onSuccess(final User user) {
                // The listener may run off the main thread, so dismissing the dialog and any UI
                // work are posted through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A null intent with a non-null user makes acceptPolicy choose
                        // switchActivityByUserData.
                        acceptPolicy(null,user);
                    }
                });
            }
            @Override
            public void onError(final Throwable t) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On error the form stays filled, so the user can correct it and submit
                        // again.
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(),t), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_sign_up,container,false);
        // Must run before the typeface calls below, which would otherwise dereference null fields.
        ButterKnife.inject(this,view);


        mName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mEmailAddress.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPhoneNumber.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPassword.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mLogin.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mSignUp.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mRegister.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mAlreadyUser.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));

        // Checked once per view creation. A permission granted later is picked up only when the
        // view is created again.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS)==PackageManager.PERMISSION_GRANTED)
            sendOtp=true;

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Both social launches land here. A "result" equal to LOGIN_SUCCESS opens the policy dialog
     * with this intent. Any other value gives a long toast. A missing intent or extra, as when the
     * login screen returns no data, gives a short toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null&&data.hasExtra("result")){
            if(data.getIntExtra("result",0)==SocialLoginActivity.LOGIN_SUCCESS){
                acceptPolicy(data,null);
            }else
                Toast.makeText(getActivity(), "There was some issue with social login, please try again !!", Toast.LENGTH_LONG).show();
        }else
            Toast.makeText(getActivity(), "There was some issue with social login, please try again !!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Callers pass exactly one non-null argument, and a null user means the social path. On the
     * form path User.SignUp has already succeeded before this dialog appears, so declining clears
     * only local state through clearSignin.
     */
    private void acceptPolicy(final Intent data, final User user){
        DialogUtil.getDialogBuilder(getActivity(),getString(R.string.privacy_policy_content),getString(R.string.accept),getString(R.string.decline))
                .title(getString(R.string.privacy_policy))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if(user==null)
                            switchActivityByIntent(data);
                        else
                            switchActivityByUserData(user);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clearSignin();
                    }
                }).show();
    }

    private void clearSignin(){
        // Posted through mHandler so the cleanup and the navigation run on the handler's thread
        // after the dialog callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();

                // Lollipop and later remove cookies asynchronously and only log the outcome. Older
                // versions use the synchronous removeAllCookie.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            Log.d(TAG,"Cookie removed: "+value);
                        }
                    });
                } else {
                    cookieManager.removeAllCookie();
                }

                // Blanks the stored profile and auth key, marks the user logged out and zeroes the
                // rupee balance before SimplUtils.destroy.
                Preferences.SaveUserName(getActivity(), "");
                Preferences.SaveUserPicUrl(getActivity(), "");
                Preferences.SaveUserEmail(getActivity(), "");
                Preferences.SaveUserMobile(getActivity(), "");
                Preferences.SaveAuthKey(getActivity(), "");
                Preferences.SaveIsLoggedIn(getActivity(), false);
                Preferences.SaveSyvavoRupees(getActivity(), 0.0F);
                Preferences.SaveReferralCode(getActivity(), "");
                SimplUtils.destroy();


                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the
                // dashboard cannot reach this screen.
                startActivity(Intents.Dashboard()
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
            }
        });
    }

    private void switchActivityByUserData(User user){
        // Stores the full profile, including the auth key and mobile-verified flag, before any
        // navigation.
        Preferences.SaveUserName(getActivity(), user.getName());
        Preferences.SaveUserPicUrl(getActivity(), user.getProfilePicUrl());
        Preferences.SaveUserId(getActivity(), user.getId());
        Preferences.SaveUserEmail(getActivity(), user.getEmailAddress());
        Preferences.SaveUserMobile(getActivity(), user.getMobileNumber());
        Preferences.SaveAuthKey(getActivity(), user.getAuthKey());
        Preferences.SaveIsLoggedIn(getActivity(), true);
        Preferences.SaveMobileVerified(getActivity(), user.isMobileNumberValid());
        Preferences.SaveSyvavoRupees(getActivity(), user.getSyvavoRupees());
        Preferences.SaveReferralCode(getActivity(), user.getReferralCode());

        CleverTapUtils.PushUser(getActivity());

        Map<String,Object> metaMap= CleverTapUtils.GetUser(getActivity());
        // sign_up carries the referral text as typed, even if empty. referral_used is pushed only
        // for a non-blank code and carries the trimmed value. For example, " AB12 " sends "AB12"
        // with referral_used and " AB12 " with sign_up.
        metaMap.put("referral_code",mReferralCode.getText().toString());

        if (!mReferralCode.getText().toString().trim().isEmpty()) {
            Map<String,Object> referralMap= CleverTapUtils.GetUser(getActivity());
            referralMap.put("referral_code",mReferralCode.getText().toString().trim());
            CleverTapUtils.PushEvent(getActivity(),"referral_used",referralMap);
        }
        CleverTapUtils.PushEvent(getActivity(),"sign_up",metaMap);

        // With a verified mobile, an empty stored restaurant id goes to the dashboard and
        // finishes. A stored id opens restaurant details in a cleared task instead. An unverified
        // number goes to OTP confirmation with mobile_no. No number at all goes to add-mobile.
        if (user.isMobileNumberValid()) {
            String restId = Preferences.GetRestaurantId(getActivity());
            int dealType = Preferences.GetDealType(getActivity());
            if (restId == null || restId.isEmpty()) {
                startActivity(Intents.Dashboard());
                getActivity().finish();
            } else {
                startActivity(Intents.RestaurantDetails(restId,dealType).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        } else if(user.getMobileNumber()!=null&&!user.getMobileNumber().isEmpty()){
            startActivity(Utility.copyExtras(getActivity().getIntent(),Intents.OtpConfirmation().putExtra("mobile_no",user.getMobileNumber())));
            getActivity().finish();
        }else{
            startActivity(Utility.copyExtras(getActivity().getIntent(),Intents.AddMobileNumber()));
            getActivity().finish();
        }
    }

    /**
     * Only the logged-in flag is saved here. No profile fields are stored on this path.
     */
    private void switchActivityByIntent(Intent data){
        Preferences.SaveIsLoggedIn(getActivity(), true);
        // A missing extra counts as false. mobile_added true with mobile_verified false still goes
        // to AddMobileNumber, not to OTP confirmation. Only both true reach the dashboard or
        // restaurant details, each in a cleared task.
        if (!data.getBooleanExtra("mobile_added", false)) {
            startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.AddMobileNumber()));
            getActivity().finish();
        } else if (!data.getBooleanExtra("mobile_verified", false)) {
            startActivity(Utility.copyExtras(getActivity().getIntent(), Intents.AddMobileNumber()));
            getActivity().finish();
        } else {
            String restId = Preferences.GetRestaurantId(getActivity());
            int dealType = Preferences.GetDealType(getActivity());
            if (restId == null || restId.isEmpty()) {
                startActivity(Intents.Dashboard().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                startActivity(Intents.RestaurantDetails(restId,dealType).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
    }

    private void signUpWithGPlus(){
        // Request code 1. The result is handled by onActivityResult like the Facebook one.
        startActivityForResult(Utility.copyExtras(getActivity().getIntent(),Intents.GooglePlusLogin()), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes straight to BaseFragment. This class adds no handling of its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
