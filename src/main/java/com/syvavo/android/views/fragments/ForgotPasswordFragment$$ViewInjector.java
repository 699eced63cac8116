/*
 * Binds the email, submit and recover views of the forgot-password layout to the fragment's
 * fields. Taps on submit and back are routed to its submit() and back() methods through debouncing
 * listeners that drop rapid repeat taps. reset clears the three fields.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class ForgotPasswordFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.ForgotPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    // One lookup serves both purposes: the submit view is stored in mSubmit and is also given the
    // click listener.
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'submit'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submit();
        }
      });
    view = finder.findRequiredView(source, R.id.recover, "field 'mRecover'");
    target.mRecover = finder.castView(view, R.id.recover, "field 'mRecover'");
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * The click listeners stay on their views; only the field references are dropped.
   */
  @Override public void reset(T target) {
    target.mEmail = null;
    target.mSubmit = null;
    target.mRecover = null;
  }
}
