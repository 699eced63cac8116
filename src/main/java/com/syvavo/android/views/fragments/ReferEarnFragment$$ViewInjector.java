/*
 * Binds the two views of a ReferEarnFragment's layout. inject finds each required view by id in
 * the source, casts it into the target's field, and fails with the quoted field description if the
 * view is missing. reset sets both fields back to null.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class ReferEarnFragment$$ViewInjector<T extends ReferEarnFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.referral_list, "field 'mReferralList'");
    target.mReferralList = finder.castView(view, R.id.referral_list, "field 'mReferralList'");
    view = finder.findRequiredView(source, R.id.no_referral, "field 'mNoReferral'");
    target.mNoReferral = finder.castView(view, R.id.no_referral, "field 'mNoReferral'");
  }

  @Override public void reset(T target) {
    target.mReferralList = null;
    target.mNoReferral = null;
  }
}
