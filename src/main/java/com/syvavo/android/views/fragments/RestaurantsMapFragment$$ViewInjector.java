/*
 * Binds the five views of the restaurant map layout to the matching fields of a
 * RestaurantsMapFragment, and clears those fields again in reset. inject must run after the layout
 * is inflated, which the fragment does through ButterKnife.inject in onCreateView.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.syvavo.android.R;

public class RestaurantsMapFragment$$ViewInjector<T extends RestaurantsMapFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up in source by resource id. findRequiredView fails with the quoted field
   * description when the id is absent, and castView fails when the view's type does not match the
   * field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.map, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.restaurant_map_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.restaurant_map_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
  }

  @Override public void reset(T target) {
    target.mMapView = null;
    target.mProgressBar = null;
    target.mTitle = null;
    target.mBack = null;
    target.mMessage = null;
  }
}
