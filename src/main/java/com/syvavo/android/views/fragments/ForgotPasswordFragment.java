/*
 * Lets a user request a password reset by email. submit validates the field, shows a loading
 * dialog and calls User.ForgotPassword. On success it shows the returned message and closes the
 * activity; on failure it shows an error toast and keeps the screen open. onCreateView inflates
 * the layout, injects the views and sets their fonts.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;

public class ForgotPasswordFragment extends BaseFragment {

  public static final String TAG = "##ForgotPasswordFragment##";

  @InjectView(R.id.email)
  EditText mEmail;
  @InjectView(R.id.submit)
  TextView mSubmit;
  @InjectView(R.id.recover)
  TextView mRecover;

  public static ForgotPasswordFragment GetInstance() {
    return new ForgotPasswordFragment();
  }

  @OnClick(R.id.submit)
  void submit() {
    boolean isValid = true;

    // A blank field also fails the pattern check below, so its "Invalid email address" error
    // replaces "Required", since the last setError wins.
    if (mEmail.getText().toString().trim().isEmpty()) {
      isValid = false;
      mEmail.setError("Required");
    }

    if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
      isValid = false;
      mEmail.setError("Invalid email address");
    }

    if (isValid) {
      // Held in a final local so both callbacks can dismiss it.
      final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Loading...");
      User.ForgotPassword(mEmail.getText().toString().trim(), new ModelListener<String>() {
        @Override
        public void onSuccess(final String message) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
              progress.dismiss();
              // Closing the activity ends the flow once the request succeeds.
              getActivity().finish();
            }
          });
        }

        @Override
        public void onError(final Throwable t) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
              // On error only the dialog is dismissed, leaving the form open so the user can try
              // again.
              progress.dismiss();
            }
          });
        }
      });
    }
  }

  @OnClick(R.id.back)
  void back() {
    getActivity().finish();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
    // Must run before the typefaces are set, since it fills the injected fields.
    ButterKnife.inject(this, view);

    mEmail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
    mSubmit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
    mRecover.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

    return view;
  }
}
