/*
 * Binds the add-mobile-number fragment's views and click handlers from a layout source. inject
 * looks up each view by id through the finder, casts it and stores it in the matching target
 * field. It then attaches debouncing click listeners that forward taps on the back and submit
 * views to target.back() and target.submit(). reset clears the five view fields again. Every
 * lookup uses findRequiredView, so a missing id fails during injection instead of leaving a null
 * field.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class AddMobileNumberFragment$$ViewInjector<T extends AddMobileNumberFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each string argument names the field or method being bound, so that a failed lookup or cast
    // can report which binding broke.
    view = finder.findRequiredView(source, R.id.phone_number_value, "field 'mMobileNumber'");
    target.mMobileNumber = finder.castView(view, R.id.phone_number_value, "field 'mMobileNumber'");
    view = finder.findRequiredView(source, R.id.referral_code, "field 'mReferralCode'");
    target.mReferralCode = finder.castView(view, R.id.referral_code, "field 'mReferralCode'");
    view = finder.findRequiredView(source, R.id.referral_code_value, "field 'mReferralCodeValue'");
    target.mReferralCodeValue = finder.castView(view, R.id.referral_code_value, "field 'mReferralCodeValue'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneNumberTitle'");
    target.mPhoneNumberTitle = finder.castView(view, R.id.phone_number, "field 'mPhoneNumberTitle'");
    view = finder.findRequiredView(source, R.id.country_code, "field 'mCountryCode'");
    target.mCountryCode = finder.castView(view, R.id.country_code, "field 'mCountryCode'");
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    // DebouncingOnClickListener routes the click through doClick, so rapid repeated taps do not
    // call back() several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v) {
        target.submit();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay on their views.
   */
  @Override public void reset(T target) {
    target.mMobileNumber = null;
    target.mReferralCode = null;
    target.mReferralCodeValue = null;
    target.mPhoneNumberTitle = null;
    target.mCountryCode = null;
  }
}
