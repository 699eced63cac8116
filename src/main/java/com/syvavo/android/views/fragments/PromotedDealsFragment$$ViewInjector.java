/*
 * Binds the fragment's six view fields to views found by ID in the inflated layout, and clears
 * them again on reset.
 */
package com.syvavo.android.views.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class PromotedDealsFragment$$ViewInjector<T extends PromotedDealsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up as a required view, so a missing ID fails here with the field name in
   * the message. The view is then cast to the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.locality, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.locality, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.search, "field 'mSearch'");
    target.mSearch = finder.castView(view, R.id.search, "field 'mSearch'");
    view = finder.findRequiredView(source, R.id.filter, "field 'mFilter'");
    target.mFilter = finder.castView(view, R.id.filter, "field 'mFilter'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mSliderTabs'");
    target.mSliderTabs = finder.castView(view, R.id.tabs, "field 'mSliderTabs'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  /**
   * Nulls every bound field so the fragment no longer holds references to the views once they are
   * released.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mBack = null;
    target.mSearch = null;
    target.mFilter = null;
    target.mSliderTabs = null;
    target.mViewPager = null;
  }
}
