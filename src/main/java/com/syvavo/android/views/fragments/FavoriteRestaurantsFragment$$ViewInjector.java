/*
 * Binds the views of the favorite-restaurants layout to the fragment's fields, wires the back
 * button, and clears those fields again on reset. inject looks up each required view by id in
 * source, casts it to the field's type and stores it on target.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class FavoriteRestaurantsFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.FavoriteRestaurantsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error that findRequiredView raises when the
    // layout has no view with this id.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.fav_restaurant_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.fav_restaurant_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeToRefresh'");
    target.mSwipeToRefresh = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeToRefresh'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.emptyMessage, "field 'emptyMessage'");
    target.emptyMessage = finder.castView(view, R.id.emptyMessage, "field 'emptyMessage'");
    // The back view is only given a click listener and is not stored, so reset has nothing of its
    // own to clear. DebouncingOnClickListener drops rapid repeat taps before they reach
    // target.back().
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
   * Only the five field references are nulled; the click listener stays set on the back view.
   */
  @Override public void reset(T target) {
    target.mList = null;
    target.mTitle = null;
    target.mSwipeToRefresh = null;
    target.mProgressBar = null;
    target.emptyMessage = null;
  }
}
