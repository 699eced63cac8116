/*
 * Binds the nine view fields of a DealsAdapter.Holder to the views with matching ids inside a
 * source view through ButterKnife's Finder, and clears them again on reset. inject looks up each
 * id as a required view and casts it to the field's type. reset sets every field back to null so
 * the holder no longer references the layout.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class DealsAdapter$Holder$$ViewInjector<T extends DealsAdapter.Holder>
    implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, so a layout that lacks any of these ids fails during inject
   * instead of leaving a null field. The quoted field name is the label the Finder reports in that
   * failure, and castView then converts the found View to the declared field type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.name = finder.castView(finder.<View>findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.locality = finder.castView(finder.<View>findRequiredView(source, R.id.locality, "field 'locality'"), R.id.locality, "field 'locality'");
    target.cuisines = finder.castView(finder.<View>findRequiredView(source, R.id.cuisines, "field 'cuisines'"), R.id.cuisines, "field 'cuisines'");
    target.image = finder.castView(finder.<View>findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    target.rating = finder.castView(finder.<View>findRequiredView(source, R.id.rating, "field 'rating'"), R.id.rating, "field 'rating'");
    target.discountValue = finder.castView(finder.<View>findRequiredView(source, R.id.discount_value, "field 'discountValue'"), R.id.discount_value, "field 'discountValue'");
    target.discountType = finder.castView(finder.<View>findRequiredView(source, R.id.discount_type, "field 'discountType'"), R.id.discount_type, "field 'discountType'");
    target.onlinePayment = finder.castView(finder.<View>findRequiredView(source, R.id.online_payment, "field 'onlinePayment'"), R.id.online_payment, "field 'onlinePayment'");
    target.ratingContainer = finder.castView(finder.<View>findRequiredView(source, R.id.rating_container, "field 'ratingContainer'"), R.id.rating_container, "field 'ratingContainer'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.locality = null;
    target.cuisines = null;
    target.image = null;
    target.rating = null;
    target.discountValue = null;
    target.discountType = null;
    target.onlinePayment = null;
    target.ratingContainer = null;
  }
}
