/*
 * Binds the title and icontype fields of LocationSearchAdapter.Holder to the views with ids
 * result_title and icontype. Each is found as a required view and cast to its field type, and
 * reset sets both back to null.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class LocationSearchAdapter$Holder$$ViewInjector<T extends LocationSearchAdapter.Holder>
    implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.title = finder.castView(finder.<View>findRequiredView(source, R.id.result_title, "field 'title'"), R.id.result_title, "field 'title'");
    target.icontype = finder.castView(finder.<View>findRequiredView(source, R.id.icontype, "field 'icontype'"), R.id.icontype, "field 'icontype'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.icontype = null;
  }
}
