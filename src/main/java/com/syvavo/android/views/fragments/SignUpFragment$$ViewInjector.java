/*
 * Connects the views of the sign-up layout to the fields of a SignUpFragment, and routes clicks on
 * five buttons to the fragment's handler methods. inject finds each id under source through the
 * Finder, casts the view to the field's type and stores it. Two views get only a listener and no
 * field. reset clears every field that inject set. The fragment calls ButterKnife.inject in
 * onCreateView, which runs inject here, so none of these fields is usable before that call.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class SignUpFragment$$ViewInjector<T extends SignUpFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent. A layout that
    // lacks any one of these ids stops injection at that view.
    view = finder.findRequiredView(source, R.id.email, "field 'mEmailAddress'");
    target.mEmailAddress = finder.castView(view, R.id.email, "field 'mEmailAddress'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.phone_number, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.referral_code, "field 'mReferralCode'");
    target.mReferralCode = finder.castView(view, R.id.referral_code, "field 'mReferralCode'");
    // The same View is stored in mSignUp and also given the click listener, so the field and the
    // clickable button are one object.
    view = finder.findRequiredView(source, R.id.sign_up, "field 'mSignUp' and method 'signUp'");
    target.mSignUp = finder.castView(view, R.id.sign_up, "field 'mSignUp'");
    // The debouncing listener ignores a repeat click until its re-enable step runs on the main
    // thread, so a quick double tap calls signUp once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.signUp();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin' and method 'login'");
    target.mLogin = finder.castView(view, R.id.login, "field 'mLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.register, "field 'mRegister'");
    target.mRegister = finder.castView(view, R.id.register, "field 'mRegister'");
    view = finder.findRequiredView(source, R.id.alreadyuser, "field 'mAlreadyUser'");
    target.mAlreadyUser = finder.castView(view, R.id.alreadyuser, "field 'mAlreadyUser'");
    // google_plus_login and facebook_login get only listeners and have no field, which is why
    // reset leaves them alone.
    view = finder.findRequiredView(source, R.id.google_plus_login, "method 'googlePlusLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.googlePlusLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.facebook_login, "method 'facebookLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.facebookLogin();
      }
    });
  }

  /**
   * Nulls each field that inject assigned, so the fragment holds no view references once its view
   * is gone. Listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.mEmailAddress = null;
    target.mName = null;
    target.mPhoneNumber = null;
    target.mPassword = null;
    target.mReferralCode = null;
    target.mSignUp = null;
    target.mLogin = null;
    target.mBack = null;
    target.mRegister = null;
    target.mAlreadyUser = null;
  }
}
