/*
 * Screen that takes a mobile number and an optional referral code, then registers the number for
 * the signed-in user. onCreateView inflates the layout, injects the views and applies fonts;
 * submit reads those views, so injection has to run first. submit checks the number, shows a
 * loader and calls User.AddMobileNumber with the stored auth key. Both outcomes are posted through
 * mHandler, which BaseFragment creates in onCreate. On success the number is saved, analytics are
 * pushed and the OTP confirmation screen opens. On error a dialog shows the error message.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.util.Map;

public class AddMobileNumberFragment extends BaseFragment {

    /**
     * Tag string for identifying this fragment; it is not used in this class.
     */
    public static final String TAG = "##AddMobileNumberFragment##";

    @InjectView(R.id.phone_number_value)
    EditText mMobileNumber;
    @InjectView(R.id.referral_code)
    TextView mReferralCode;
    @InjectView(R.id.referral_code_value)
    EditText mReferralCodeValue;
    @InjectView(R.id.phone_number)
    TextView mPhoneNumberTitle;
    @InjectView(R.id.country_code)
    TextView mCountryCode;

    /**
     * Finishes the host activity, so the whole screen closes and not just this fragment.
     */
    @OnClick(R.id.back)
    void back() {
        getActivity().finish();
    }

    @OnClick(R.id.submit)
    void submit() {
        // Validation has two stages. The length check runs only when the field is non-empty, so
        // each failure shows a single error message.
        boolean isValid = true;
        if (mMobileNumber.getText().toString().trim().isEmpty()) {
            mMobileNumber.setError("Required");
            isValid = false;
        }
        if (isValid) {
            // The length is measured on the trimmed text. For example "12345" has length 5, so the
            // field shows "Invalid phone number" and no request is sent.
            if (mMobileNumber.getText().toString().trim().length() != 10) {
                mMobileNumber.setError("Invalid phone number");
                isValid = false;
            }
        }
        if (isValid) {
            // The loader is kept as a final local so that both callbacks can dismiss it.
            final Dialog progressDialog = ApiLoaderDialog.ShowDialog(getActivity(), "Loading...");
            // The number and referral code are sent as raw field text, while the checks above used
            // the trimmed number.
            User.AddMobileNumber(Preferences.GetAuthKey(getActivity()), mMobileNumber.getText().toString(), mReferralCodeValue.getText().toString(), new ModelListener<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // The result is handled through mHandler, so the view reads, preference writes
                    // and navigation below run through the handler that BaseFragment stops in
                    // onDetach.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Preferences.SaveUserMobile(getActivity(), mMobileNumber.getText().toString());
                            CleverTapUtils.PushUser(getActivity());
                            // The referral event is pushed only when the trimmed code is
                            // non-empty. The trimmed code is added to the user map under
                            // referral_code.
                            if(!mReferralCodeValue.getText().toString().trim().isEmpty()) {
                                Map<String, Object> user = CleverTapUtils.GetUser(getActivity());
                                user.put("referral_code", mReferralCodeValue.getText().toString().trim());
                                CleverTapUtils.PushEvent(getActivity(), "referral_used", user);
                            }
                            // The OTP screen receives the number as the mobile_no extra. Finishing
                            // the activity afterwards keeps this screen off the back stack.
                            startActivity(Intents.OtpConfirmation().putExtra("mobile_no", mMobileNumber.getText().toString()));
                            getActivity().finish();
                        }
                    });

                }

                @Override
                public void onError(final Throwable error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // The error dialog shows the throwable's message, an OK button and an
                            // empty second label. Its positive callback only dismisses the dialog.
                            DialogUtil.getDialogBuilder(getActivity(), error.getMessage(), getString(R.string.ok), "").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates the fragment with no arguments; all of its input comes from the user.
     */
    public static AddMobileNumberFragment GetInstance() {
        return new AddMobileNumberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_add_mobile_number, container, false);
        // Fills the @InjectView fields; setupFonts and submit would hit null views without this
        // step.
        ButterKnife.inject(this, rootView);
        setupFonts();
        return rootView;
    }

    private void setupFonts() {
        mPhoneNumberTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mMobileNumber.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mReferralCode.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mReferralCodeValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCountryCode.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
    }
}
