/*
 * Binds the nine views of a RestaurantsAdapter.Holder. inject looks up each view by id with
 * findRequiredView, so a missing view fails with the field's description, and then casts it to the
 * field's declared type. reset returns every field to null.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class RestaurantsAdapter$Holder$$ViewInjector<T extends RestaurantsAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookups run in the Holder's field order, and each one reuses the local view for its
    // result before the cast.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.locality, "field 'locality'");
    target.locality = finder.castView(view, R.id.locality, "field 'locality'");
    view = finder.findRequiredView(source, R.id.cuisines, "field 'cuisines'");
    target.cuisines = finder.castView(view, R.id.cuisines, "field 'cuisines'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.rating, "field 'rating'");
    view = finder.findRequiredView(source, R.id.discount_value, "field 'discountValue'");
    target.discountValue = finder.castView(view, R.id.discount_value, "field 'discountValue'");
    view = finder.findRequiredView(source, R.id.off, "field 'off'");
    target.off = finder.castView(view, R.id.off, "field 'off'");
    view = finder.findRequiredView(source, R.id.discount_type, "field 'discountType'");
    target.discountType = finder.castView(view, R.id.discount_type, "field 'discountType'");
    // The container is cast to LinearLayout, while the other fields here are TextView or
    // ImageView, as the Holder declares them.
    view = finder.findRequiredView(source, R.id.discount_container, "field 'discountContainer'");
    target.discountContainer = finder.castView(view, R.id.discount_container, "field 'discountContainer'");
  }

  @Override public void reset(T target) {
    // After reset the holder no longer refers to the row's views, so it must be injected again
    // before it is used.
    target.name = null;
    target.locality = null;
    target.cuisines = null;
    target.image = null;
    target.rating = null;
    target.discountValue = null;
    target.off = null;
    target.discountType = null;
    target.discountContainer = null;
  }
}
