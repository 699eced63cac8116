/*
 * Binds SearchFragment's views and click handlers from an inflated layout. inject looks up each
 * view id in source through the finder, which fails with the given description when the id is
 * absent. It then casts the view to the field's type and stores it on the target. Five views also
 * get a click listener that calls a method on the target. reset clears the stored view fields, and
 * inject must run before the fragment touches any of them.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

/**
 * Typed on T, so the same binding serves SearchFragment or any subclass; it writes the fragment's
 * package-level fields directly.
 */
public class SearchFragment$$ViewInjector<T extends SearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // castView checks the found view against the field's type. The repeated description names the
    // field in the error raised when the lookup or the cast fails.
    target.mSearchBar = finder.castView(finder.findRequiredView(source, R.id.search, "field 'mSearchBar'"), R.id.search, "field 'mSearchBar'");
    target.mLocalityList = finder.castView(finder.findRequiredView(source, R.id.locality_list, "field 'mLocalityList'"), R.id.locality_list, "field 'mLocalityList'");
    target.mRestaurantList = finder.castView(finder.findRequiredView(source, R.id.restaurant_list, "field 'mRestaurantList'"), R.id.restaurant_list, "field 'mRestaurantList'");
    target.mProgress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'");
    // view is reused for each id that needs both a field and a listener, so one lookup serves
    // both.
    View view;
    view = finder.findRequiredView(source, R.id.current_location, "field 'mCurrentlocation' and method 'currentLocationSelected'");
    target.mCurrentlocation = finder.castView(view, R.id.current_location, "field 'mCurrentlocation'");
    // DebouncingOnClickListener drops rapid repeated taps, so one tap calls
    // currentLocationSelected once, and that call finishes the activity.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.currentLocationSelected();
        }
      });
    view = finder.findRequiredView(source, R.id.restaurant_radio_button, "field 'mRestaurant' and method 'restaurantsClicked'");
    target.mRestaurant = finder.castView(view, R.id.restaurant_radio_button, "field 'mRestaurant'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.restaurantsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.locality_radio_button, "field 'mLocality' and method 'localityClicked'");
    target.mLocality = finder.castView(view, R.id.locality_radio_button, "field 'mLocality'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.localityClicked();
        }
      });
    target.mLocalityCard = finder.castView(finder.findRequiredView(source, R.id.card_view_locality, "field 'mLocalityCard'"), R.id.card_view_locality, "field 'mLocalityCard'");
    target.mRestaurantCard = finder.castView(finder.findRequiredView(source, R.id.card_view_restaurant, "field 'mRestaurantCard'"), R.id.card_view_restaurant, "field 'mRestaurantCard'");
    target.mCitiesCard = finder.castView(finder.findRequiredView(source, R.id.cities_available, "field 'mCitiesCard'"), R.id.cities_available, "field 'mCitiesCard'");
    target.mCitiesText = finder.castView(finder.findRequiredView(source, R.id.cities_available_text, "field 'mCitiesText'"), R.id.cities_available_text, "field 'mCitiesText'");
    target.mResultContainer = finder.castView(finder.findRequiredView(source, R.id.result_container, "field 'mResultContainer'"), R.id.result_container, "field 'mResultContainer'");
    // back and cancel_search only get listeners and have no fields, so reset has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.back, "method 'backPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.backPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_search, "method 'clearSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.clearSearch();
        }
      });
  }

  /**
   * Only the twelve view fields are nulled; the listeners set in inject are left on their views.
   */
  @Override public void reset(T target) {
    target.mSearchBar = null;
    target.mLocalityList = null;
    target.mRestaurantList = null;
    target.mProgress = null;
    target.mCurrentlocation = null;
    target.mRestaurant = null;
    target.mLocality = null;
    target.mLocalityCard = null;
    target.mRestaurantCard = null;
    target.mCitiesCard = null;
    target.mCitiesText = null;
    target.mResultContainer = null;
  }
}
