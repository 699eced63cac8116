/*
 * Binds the views of a UserProfileFragment layout to the fragment's fields, wires three of them to
 * its click handlers, and clears those fields again on reset. inject finds each view by id in
 * source, casts it to the field's type and stores it on target. The edit, card_view and back views
 * also get listeners that call edit(), FavoriteClick() and back(). inject needs the inflated
 * layout as source, and reset is for when those views are no longer in use.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class UserProfileFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.UserProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the given description when an id is missing from source, and
   * castView fails when the view's type does not match the field. A layout change that drops or
   * retypes one of these ids therefore stops inject with an error rather than leaving a null
   * field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mProfile'");
    target.mProfile = finder.castView(view, R.id.image, "field 'mProfile'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.profile, "field 'mProfileTitle'");
    target.mProfileTitle = finder.castView(view, R.id.profile, "field 'mProfileTitle'");
    view = finder.findRequiredView(source, R.id.phone_number_title, "field 'mPhoneNumberTitle'");
    target.mPhoneNumberTitle = finder.castView(view, R.id.phone_number_title, "field 'mPhoneNumberTitle'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.phone_number, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.address_title, "field 'mAddressTitle'");
    target.mAddressTitle = finder.castView(view, R.id.address_title, "field 'mAddressTitle'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.email_title, "field 'mEmailTitle'");
    target.mEmailTitle = finder.castView(view, R.id.email_title, "field 'mEmailTitle'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.fav_restaurants, "field 'mFavRestaurants'");
    target.mFavRestaurants = finder.castView(view, R.id.fav_restaurants, "field 'mFavRestaurants'");
    // One view both fills mEdit and carries the listener, so the description names both uses and a
    // lookup failure points at either.
    view = finder.findRequiredView(source, R.id.edit, "field 'mEdit' and method 'edit'");
    target.mEdit = finder.castView(view, R.id.edit, "field 'mEdit'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls edit() only
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.edit();
        }
      });
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardView' and method 'FavoriteClick'");
    target.mCardView = finder.castView(view, R.id.card_view, "field 'mCardView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.FavoriteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fav_count, "field 'mfavCount'");
    target.mfavCount = finder.castView(view, R.id.fav_count, "field 'mfavCount'");
    // back gets a listener but no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.back();
        }
      });
  }

  /**
   * Nulls each field that inject set, so the fragment keeps no views once they are torn down; the
   * click listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.mProfile = null;
    target.mName = null;
    target.mProfileTitle = null;
    target.mPhoneNumberTitle = null;
    target.mPhoneNumber = null;
    target.mAddressTitle = null;
    target.mAddress = null;
    target.mEmailTitle = null;
    target.mEmail = null;
    target.mFavRestaurants = null;
    target.mEdit = null;
    target.mCardView = null;
    target.mfavCount = null;
  }
}
