/*
 * Wires a RestaurantSearchAdapter.Holder to its row: inject looks up the required title and
 * icontype views by id and casts them into the fields, and reset sets both back to null.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class RestaurantSearchAdapter$Holder$$ViewInjector<T extends RestaurantSearchAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title field is bound from the result_title id, the same id PlacesAdapter uses for its
    // name.
    view = finder.findRequiredView(source, R.id.result_title, "field 'title'");
    target.title = finder.castView(view, R.id.result_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.icontype, "field 'icontype'");
    target.icontype = finder.castView(view, R.id.icontype, "field 'icontype'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.icontype = null;
  }
}
