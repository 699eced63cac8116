/*
 * Binds the views of a RestaurantDetailsFragment layout to the fragment's fields and wires click
 * handlers, as a ButterKnife Injector. ButterKnife.inject(this, v) in the fragment's onCreateView
 * calls inject with the inflated root as source. Each field is looked up by id, cast to its
 * declared type and assigned, and then four container views get listeners that forward to the
 * fragment's methods. reset clears the view fields again, so inject must run before any code reads
 * them, and reset only after the views are no longer used.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class RestaurantDetailsFragment$$ViewInjector<T extends RestaurantDetailsFragment>
        implements ButterKnife.Injector<T> {
  /**
   * Every lookup uses findRequiredView, so a layout lacking any of these ids fails here with the
   * quoted field or method description rather than leaving a null field. target is final so the
   * anonymous listeners below can call into it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // castView checks the found view against the field's declared type and reports the same id and
    // description if the types don't match.
    target.mRestaurantImage = finder.castView((View) finder.findRequiredView(source, R.id.restaurant_image, "field 'mRestaurantImage'"), R.id.restaurant_image, "field 'mRestaurantImage'");
    target.mRestaurantName = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mRestaurantName'"), R.id.name, "field 'mRestaurantName'");
    target.mRatingContainer = finder.castView((View) finder.findRequiredView(source, R.id.rating_container, "field 'mRatingContainer'"), R.id.rating_container, "field 'mRatingContainer'");
    target.mRating = finder.castView((View) finder.findRequiredView(source, R.id.rating, "field 'mRating'"), R.id.rating, "field 'mRating'");
    target.mMenu = finder.castView((View) finder.findRequiredView(source, R.id.menu, "field 'mMenu'"), R.id.menu, "field 'mMenu'");
    target.mCostForTwo = finder.castView((View) finder.findRequiredView(source, R.id.cost_for_two, "field 'mCostForTwo'"), R.id.cost_for_two, "field 'mCostForTwo'");
    target.mOpeningHours = finder.castView((View) finder.findRequiredView(source, R.id.opening_hours, "field 'mOpeningHours'"), R.id.opening_hours, "field 'mOpeningHours'");
    target.mReview = finder.castView((View) finder.findRequiredView(source, R.id.review, "field 'mReview'"), R.id.review, "field 'mReview'");
    target.mAddressTitle = finder.castView((View) finder.findRequiredView(source, R.id.address, "field 'mAddressTitle'"), R.id.address, "field 'mAddressTitle'");
    target.mAddressValue = finder.castView((View) finder.findRequiredView(source, R.id.address_value, "field 'mAddressValue'"), R.id.address_value, "field 'mAddressValue'");
    target.mMap = finder.castView((View) finder.findRequiredView(source, R.id.map, "field 'mMap'"), R.id.map, "field 'mMap'");
    target.mCuisines = finder.castView((View) finder.findRequiredView(source, R.id.cuisines, "field 'mCuisines'"), R.id.cuisines, "field 'mCuisines'");
    target.mCuisinesValue = finder.castView((View) finder.findRequiredView(source, R.id.cuisines_value, "field 'mCuisinesValue'"), R.id.cuisines_value, "field 'mCuisinesValue'");
    target.mNeedToKnow = finder.castView((View) finder.findRequiredView(source, R.id.need_to_know, "field 'mNeedToKnow'"), R.id.need_to_know, "field 'mNeedToKnow'");
    target.mNeedToKnowContainer = finder.castView((View) finder.findRequiredView(source, R.id.need_to_know_container, "field 'mNeedToKnowContainer'"), R.id.need_to_know_container, "field 'mNeedToKnowContainer'");
    target.mDistance = finder.castView((View) finder.findRequiredView(source, R.id.distance, "field 'mDistance'"), R.id.distance, "field 'mDistance'");
    target.mNoDeals = finder.castView((View) finder.findRequiredView(source, R.id.no_deals, "field 'mNoDeals'"), R.id.no_deals, "field 'mNoDeals'");
    // The mScrollView field is bound to the id header, not to an id named after the field; the
    // fragment relies on that view being its NotifyingScrollView.
    target.mScrollView = finder.castView((View) finder.findRequiredView(source, R.id.header, "field 'mScrollView'"), R.id.header, "field 'mScrollView'");
    ((View) finder.findRequiredView(source, R.id.menu_container, "method 'menuClicked'")).setOnClickListener(
      new DebouncingOnClickListener() {
        // A DebouncingOnClickListener ignores a second tap that arrives before the first has been
        // handled, so a fast double tap calls the fragment method once.
        @Override public void doClick(
          View view
        ) {
          // The view argument is ignored; each forwarded method takes no parameters and reads the
          // fragment's own state.
          target.menuClicked();
        }
      });
    ((View) finder.findRequiredView(source, R.id.opening_hours_container, "method 'openingHoursClicked'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.openingHoursClicked();
        }
      });
    ((View) finder.findRequiredView(source, R.id.cost_for_two_container, "method 'costForTwoClicked'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.costForTwoClicked();
        }
      });
    ((View) finder.findRequiredView(source, R.id.review_container, "method 'openReview'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.openReview();
        }
      });
  }

  /**
   * Nulls only the injected view fields. The click listeners set in inject stay on their views,
   * and fields the fragment assigns itself, such as mTitle or mLike, are untouched.
   */
  @Override public void reset(T target) {
    target.mRestaurantImage = null;
    target.mRestaurantName = null;
    target.mRatingContainer = null;
    target.mRating = null;
    target.mMenu = null;
    target.mCostForTwo = null;
    target.mOpeningHours = null;
    target.mReview = null;
    target.mAddressTitle = null;
    target.mAddressValue = null;
    target.mMap = null;
    target.mCuisines = null;
    target.mCuisinesValue = null;
    target.mNeedToKnow = null;
    target.mNeedToKnowContainer = null;
    target.mDistance = null;
    target.mNoDeals = null;
    target.mScrollView = null;
  }
}
