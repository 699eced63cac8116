/*
 * Binds the welcome fragment's views and click handlers from a root view. inject looks up each
 * required view by id through the finder, stores four text views into the target's fields, and
 * attaches five debounced click listeners that call the target's login, skip, signup, Google and
 * Facebook methods. reset nulls only those four fields. The click listeners stay attached to the
 * views themselves.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class WelcomeFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.WelcomeFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup reuses the one local view variable, so castView and setOnClickListener must act
   * on each view before the next findRequiredView reassigns it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689914, "field 'mLogin' and method 'login'");
    target.mLogin = finder.castView(view, 2131689914, "field 'mLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, 2131690054, "field 'mSkip' and method 'skip'");
    target.mSkip = finder.castView(view, 2131690054, "field 'mSkip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.skip();
        }
      });
    view = finder.findRequiredView(source, R.id.tagline, "field 'mTagline'");
    target.mTagline = finder.castView(view, R.id.tagline, "field 'mTagline'");
    view = finder.findRequiredView(source, 2131690051, "field 'mSignUp' and method 'signup'");
    target.mSignUp = finder.castView(view, 2131690051, "field 'mSignUp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.signup();
        }
      });
    // The two social buttons are looked up only to attach listeners. No target field keeps them,
    // so reset has nothing to clear for them.
    view = finder.findRequiredView(source, 2131689917, "method 'googlePlusLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.googlePlusLogin();
        }
      });
    view = finder.findRequiredView(source, 2131689916, "method 'facebookLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.facebookLogin();
        }
      });
  }

  @Override public void reset(T target) {
    target.mLogin = null;
    target.mSkip = null;
    target.mTagline = null;
    target.mSignUp = null;
  }
}
