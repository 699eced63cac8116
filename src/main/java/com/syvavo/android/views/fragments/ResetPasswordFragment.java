/*
 * Lets a signed-in user set a new password. submit validates the two fields, then sends the
 * trimmed password with the stored auth key through User.ResetPassword. Both results are handled
 * through mHandler: on success it closes the loader, toasts the server message and finishes the
 * activity; on error it toasts a mapped message and stays on screen so the user can retry.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;

public class ResetPasswordFragment extends BaseFragment {
    public static final String TAG = "##ResetPasswordFragment##";
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.password)
    EditText mPassword;
    @InjectView(R.id.confirm_password)
    EditText mConfirmPassword;
    @InjectView(R.id.submit)
    Button mSubmit;

    public static ResetPasswordFragment GetInstance() {
        return new ResetPasswordFragment();
    }

    @OnClick(R.id.back)
    void back() {
        getActivity().finish();
    }

    @OnClick(R.id.submit)
    void submit() {
        // All three checks run, so both fields can show errors at once. A mismatch is reported
        // only when both fields are non-empty after trimming. For example, "abc" with "" flags
        // only the confirmation as Required, while "abc " with "abc" counts as a match.
        boolean validationSuccess = true;
        if (mPassword.getText().toString().trim().isEmpty()) {
            mPassword.setError("Required");
            validationSuccess = false;
        }
        if (mConfirmPassword.getText().toString().trim().isEmpty()) {
            mConfirmPassword.setError("Required");
            validationSuccess = false;
        }
        if (!mConfirmPassword.getText().toString().trim().contentEquals(mPassword.getText().toString().trim()) && !mPassword.getText().toString().trim().isEmpty() && !mConfirmPassword.getText().toString().trim().isEmpty()) {
            mConfirmPassword.setError("Not matching with Password");
            validationSuccess = false;
        }
        if (validationSuccess) {
            final Dialog loaderDialog = ApiLoaderDialog.ShowDialog(getActivity(), "Loading...");
            // The trimmed text is sent, so leading or trailing spaces are never part of the new
            // password.
            User.ResetPassword(Preferences.GetAuthKey(getActivity()), mPassword.getText().toString().trim(), new ModelListener<String>() {
                @Override
                public void onSuccess(final String message) {
                    // The UI work is queued on mHandler instead of running directly inside the
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaderDialog.dismiss();
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    });

                }

                @Override
                public void onError(final Throwable error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaderDialog.dismiss();
                            // On error the activity stays open, so the fields keep their text for
                            // another attempt.
                            Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // Injection must come before the typeface calls, which dereference the bound fields.
        ButterKnife.inject(this, rootView);
        mTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPassword.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mConfirmPassword.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mSubmit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        return rootView;
    }

}
