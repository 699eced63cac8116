/*
 * Binds the fragment's list, message text and swipe-refresh layout from an inflated layout into
 * its fields, and clears them again. inject looks up each view by id as a required view and casts
 * it to the field's type; the quoted field name is used only to describe the field if the lookup
 * or cast fails.
 */
package com.syvavo.android.views.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class PromotedDealsListFragment$$ViewInjector<T extends PromotedDealsListFragment> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
  }

  /**
   * Nulls the same three fields, so the fragment holds no views once they are released.
   */
  @Override public void reset(T target) {
    target.mList = null;
    target.mMessage = null;
    target.mSwipeRefreshLayout = null;
  }
}
