/*
 * onCreateView wires the email, password, submit, forgot-password and back views, and a submit
 * click runs login. login checks the fields, shows a progress dialog and calls User.Login. Both
 * results are posted to the fragment's handler, which dismisses the dialog and then either shows
 * the error or passes the user to switchActivityByUserData. That method writes the user's fields
 * into Preferences before choosing the next screen, and every path ends by finishing this
 * activity.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.activities.ForgotPasswordActivity;
import com.syvavo.android.views.views.ApiLoaderDialog;

/**
 * Logs in with an email address or mobile number and a password, then routes on the state of the
 * user's mobile number.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "##LoginFragment##";

    private EditText mEmail;
    private EditText mPassword;

    public static LoginFragment GetInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mEmail = (EditText) view.findViewById(R.id.login_email);
        mPassword = (EditText) view.findViewById(R.id.login_password);
        TextView submit = (TextView) view.findViewById(R.id.login_submit);
        TextView forgot = (TextView) view.findViewById(R.id.forgot_password);

        mEmail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPassword.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        submit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        forgot.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        submit.setOnClickListener(this);
        forgot.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_submit) {
            login();
        } else if (v.getId() == R.id.forgot_password) {
            startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
        } else {
            // The back view, and any other view routed here, closes the activity.
            getActivity().finish();
        }
    }

    private void login() {
        boolean valid = true;
        // Both fields are checked before returning, so each empty one shows its own error. The
        // email is trimmed for this check but the password is not, so a password made only of
        // spaces passes.
        if (mEmail.getText().toString().trim().isEmpty()) {
            mEmail.setError("Required");
            valid = false;
        }
        if (mPassword.getText().toString().isEmpty()) {
            mPassword.setError("Required");
            valid = false;
        }
        if (!valid) return;

        // The dialog is captured so either callback can dismiss it.
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), getString(R.string.signing_in_text));
        User.Login(Utility.removeWhiteSpaces(mEmail.getText().toString().trim()), mPassword.getText().toString(),
                new ModelListener<User>() {
                    @Override
                    public void onSuccess(final User user) {
                        // Dismissing and navigating are posted through the handler rather than
                        // done inside the callback, so they run on the handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                switchActivityByUserData(user);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable t) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Stores the user as sign-up does, then goes to the stored restaurant or the dashboard when the
     * mobile is verified, to OTP confirmation when it is not, and to adding one when there is none.
     */
    private void switchActivityByUserData(User user) {
        // The fields are saved before any screen starts, so the next screen can read the id, auth
        // key and flags from Preferences.
        Preferences.SaveUserName(getActivity(), user.getName());
        Preferences.SaveUserPicUrl(getActivity(), user.getProfilePicUrl());
        Preferences.SaveUserId(getActivity(), user.getId());
        Preferences.SaveUserEmail(getActivity(), user.getEmailAddress());
        Preferences.SaveUserMobile(getActivity(), user.getMobileNumber());
        Preferences.SaveAuthKey(getActivity(), user.getAuthKey());
        Preferences.SaveIsLoggedIn(getActivity(), true);
        // The saved flag follows this login's answer, so a verified flag from an earlier session
        // is overwritten.
        Preferences.SaveMobileVerified(getActivity(), user.isMobileNumberValid());
        Preferences.SaveSyvavoRupees(getActivity(), user.getSyvavoRupees());
        Preferences.SaveReferralCode(getActivity(), user.getReferralCode());
        CleverTapUtils.PushUser(getActivity());

        Intent source = getActivity().getIntent();
        if (user.isMobileNumberValid()) {
            String restId = Preferences.GetRestaurantId(getActivity());
            // A null or empty restaurant id both mean none was stored; a fresh install, for
            // example, goes to the dashboard.
            if (restId == null || restId.isEmpty()) {
                // New task plus clear task empties the back stack, so going back from the next
                // screen cannot return to login.
                startActivity(Intents.Dashboard().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                startActivity(Intents.RestaurantDetails(restId, Preferences.GetDealType(getActivity()))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        } else if (user.getMobileNumber() != null && !user.getMobileNumber().isEmpty()) {
            // The number goes along as the mobile_no extra, and this screen's intent is handed to
            // Utility.copyExtras together with the new one.
            startActivity(Utility.copyExtras(source, Intents.OtpConfirmation().putExtra("mobile_no", user.getMobileNumber())));
        } else {
            startActivity(Utility.copyExtras(source, Intents.AddMobileNumber()));
        }
        // Finishing here also covers the two branches without clear-task flags, so login is not
        // left under the next screen.
        getActivity().finish();
    }
}
