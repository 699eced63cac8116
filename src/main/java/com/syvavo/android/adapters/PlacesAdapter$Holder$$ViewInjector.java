/*
 * Binds a PlacesAdapter.Holder to its row: inject looks up each required view by id and casts it
 * into the holder's field, and reset sets those fields back to null.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class PlacesAdapter$Holder$$ViewInjector<T extends PlacesAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description is passed so that the error raised for a missing id names the field.
    view = finder.findRequiredView(source, R.id.result_title, "field 'placeName'");
    target.placeName = finder.castView(view, R.id.result_title, "field 'placeName'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
  }

  @Override public void reset(T target) {
    target.placeName = null;
    target.icon = null;
  }
}
