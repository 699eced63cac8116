/*
 * Binds a DealsListFragment's six view fields to views found by id in the given source, and makes
 * a click on the info icon call showCitiesAvailable; reset clears the same fields. For each id the
 * finder looks the view up and casts it to the field's type. The quoted string only names the
 * field or method in the error raised when a required view is missing.
 */
package com.syvavo.android.views.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class DealsListFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.DealsListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.not_in_city, "field 'mNotInCity'");
    target.mNotInCity = finder.castView(view, R.id.not_in_city, "field 'mNotInCity'");
    view = finder.findRequiredView(source, R.id.not_in_city_container, "field 'mNotInCityContainer'");
    target.mNotInCityContainer = finder.castView(view, R.id.not_in_city_container, "field 'mNotInCityContainer'");
    // The not_in_city_info view is fetched once and serves both the field and the click listener
    // below.
    view = finder.findRequiredView(source, R.id.not_in_city_info, "field 'mNotInCityInfoButton' and method 'showCitiesAvailable'");
    target.mNotInCityInfoButton = finder.castView(view, R.id.not_in_city_info, "field 'mNotInCityInfoButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener drops repeat clicks that come in quick succession, so a double
        // tap runs showCitiesAvailable once.
        @Override public void doClick(
          android.view.View v
        ) {
          target.showCitiesAvailable();
        }
      });
  }

  /**
   * Nulls every bound field so the fragment keeps no views after reset. The click listener set in
   * inject stays on the view.
   */
  @Override public void reset(T target) {
    target.mList = null;
    target.mMessage = null;
    target.mSwipeRefreshLayout = null;
    target.mNotInCity = null;
    target.mNotInCityContainer = null;
    target.mNotInCityInfoButton = null;
  }
}
