/*
 * onCreateView resolves the number to confirm, wires the verify, resend and back views, and may
 * send a first OTP. sendOtp and verify each show a progress dialog, call the User API with the
 * stored auth key and post their results to the fragment's handler. There the dialog is dismissed
 * and a toast or the next step follows. A verified code leads to onVerified, which records the
 * number in Preferences before returning to the caller or starting the next screen.
 */
package com.syvavo.android.views.fragments;

import android.app.Activity;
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
import com.syvavo.android.views.views.ApiLoaderDialog;

/**
 * Verifies the mobile number with a one-time password. The screen's intent may carry
 * "send_otp" (default true: send one on opening), "return_back" (default false: after verifying,
 * close and go back to the caller) and "should_finish" (default true: close this screen when
 * moving on).
 */
public class OtpConfirmationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "##OtpConfirmationFragment##";

    private EditText mOtp;
    private String mMobileNumber;

    /**
     * A null number falls back to the stored one.
     */
    public static OtpConfirmationFragment GetInstance(String mobileNo) {
        OtpConfirmationFragment fragment = new OtpConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("mobile_no", mobileNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp_confirmation, container, false);
        // Arguments are null when the fragment was made without GetInstance, and an empty number
        // is treated like a missing one.
        mMobileNumber = getArguments() == null ? null : getArguments().getString("mobile_no");
        if (mMobileNumber == null || mMobileNumber.isEmpty()) {
            mMobileNumber = Preferences.GetMobileNumber(getActivity());
        }

        TextView message = (TextView) view.findViewById(R.id.otp_message);
        mOtp = (EditText) view.findViewById(R.id.otp_value);
        TextView verify = (TextView) view.findViewById(R.id.verify_otp);
        TextView resend = (TextView) view.findViewById(R.id.resend_otp);

        message.setText("Enter the one-time password sent to +91 " + mMobileNumber);
        message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mOtp.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        verify.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        resend.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        verify.setOnClickListener(this);
        resend.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        // Runs only on a fresh start, so recreating the fragment, for example after rotation, does
        // not request another OTP.
        if (savedInstanceState == null && getActivity().getIntent().getBooleanExtra("send_otp", true)) {
            sendOtp();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verify_otp) {
            verify();
        } else if (v.getId() == R.id.resend_otp) {
            // Resend repeats the same request that is made on opening.
            sendOtp();
        } else {
            getActivity().finish();
        }
    }

    private void sendOtp() {
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Sending OTP...");
        // Only the auth key is sent; the number appears only in the success toast.
        User.GetOTP(Preferences.GetAuthKey(getActivity()), new ModelListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(getActivity(), "OTP sent to +91 " + mMobileNumber, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(final Throwable t) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void verify() {
        // Trimmed so surrounding spaces neither count as input nor reach the server.
        String otp = mOtp.getText().toString().trim();
        if (otp.isEmpty()) {
            mOtp.setError("Required");
            return;
        }
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Verifying...");
        // Sends the code together with the number resolved in onCreateView and the auth key.
        User.VerifyOtp(Preferences.GetAuthKey(getActivity()), otp, mMobileNumber, new ModelListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // Any success counts as verified; the Boolean passed in is not checked.
                        onVerified();
                    }
                });
            }

            @Override
            public void onError(final Throwable t) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Saves the verified number, then either returns to the caller or moves on to the stored
     * restaurant or the dashboard.
     */
    private void onVerified() {
        // Saved before routing so the next screen sees the number as verified in Preferences.
        Preferences.SaveUserMobile(getActivity(), mMobileNumber);
        Preferences.SaveMobileVerified(getActivity(), true);
        CleverTapUtils.PushUser(getActivity());
        Toast.makeText(getActivity(), "Mobile number verified", Toast.LENGTH_SHORT).show();

        Intent intent = getActivity().getIntent();
        // With return_back set, RESULT_OK tells the caller that verification succeeded, and the
        // routing below is skipped.
        if (intent.getBooleanExtra("return_back", false)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        }
        String restId = Preferences.GetRestaurantId(getActivity());
        // Same routing as after login: a null or empty stored restaurant id goes to the dashboard,
        // otherwise to that restaurant with the stored deal type, which is -1 if none was saved.
        if (restId == null || restId.isEmpty()) {
            // The new task replaces the whole back stack behind the next screen.
            startActivity(Intents.Dashboard().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            startActivity(Intents.RestaurantDetails(restId, Preferences.GetDealType(getActivity()))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        // Example: with default extras this screen finishes after starting the next one; passing
        // should_finish as false only skips this call.
        if (intent.getBooleanExtra("should_finish", true)) getActivity().finish();
    }
}
