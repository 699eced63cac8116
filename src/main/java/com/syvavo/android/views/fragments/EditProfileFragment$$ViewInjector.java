/*
 * Binds the views of an inflated edit-profile layout to an EditProfileFragment's fields and wires
 * two click handlers back into it. ButterKnife calls inject after inflation and reset when the
 * fields should stop holding views. Each field is filled by a find-then-cast pair keyed on a
 * layout id. The quoted name is reused in error messages, so a missing or mistyped view points at
 * the field it was meant for.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Generic in T so the same injector serves subclasses. The fields it writes are package-private,
 * which these direct assignments from another class need.
 */
public class EditProfileFragment$$ViewInjector<T extends EditProfileFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at once when the id is absent from the source rather than returning
    // null. castView then converts the view to the declared type of the field on the left, for
    // example TextView for profile and EditText for mEditEmail.
    view = finder.findRequiredView(source, R.id.profile, "field 'profile'");
    target.profile = finder.castView(view, R.id.profile, "field 'profile'");
    view = finder.findRequiredView(source, R.id.contact_details, "field 'mContactDetails'");
    target.mContactDetails = finder.castView(view, R.id.contact_details, "field 'mContactDetails'");
    view = finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditEmail = finder.castView(view, R.id.edit_email, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.delivery_address, "field 'mDeliveryAddress'");
    target.mDeliveryAddress = finder.castView(view, R.id.delivery_address, "field 'mDeliveryAddress'");
    view = finder.findRequiredView(source, R.id.address_appartment, "field 'mAddressAppartment'");
    target.mAddressAppartment = finder.castView(view, R.id.address_appartment, "field 'mAddressAppartment'");
    view = finder.findRequiredView(source, R.id.address_flatno, "field 'mAddressFlat'");
    target.mAddressFlat = finder.castView(view, R.id.address_flatno, "field 'mAddressFlat'");
    view = finder.findRequiredView(source, R.id.address_city, "field 'mAddressCity'");
    target.mAddressCity = finder.castView(view, R.id.address_city, "field 'mAddressCity'");
    view = finder.findRequiredView(source, R.id.address_location, "field 'mAddressLocation'");
    target.mAddressLocation = finder.castView(view, R.id.address_location, "field 'mAddressLocation'");
    view = finder.findRequiredView(source, R.id.security, "field 'mSecurity'");
    target.mSecurity = finder.castView(view, R.id.security, "field 'mSecurity'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.edit_confirm_password, "field 'mEditConfirmPassword'");
    target.mEditConfirmPassword = finder.castView(view, R.id.edit_confirm_password, "field 'mEditConfirmPassword'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.country_code, "field 'mCountryCode'");
    target.mCountryCode = finder.castView(view, R.id.country_code, "field 'mCountryCode'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    // The back and check views are looked up only to attach listeners and no field keeps them, so
    // reset has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.back();
      }
    });
    // A tap on the check view runs the fragment's save path, which validates the form before
    // anything is sent.
    view = finder.findRequiredView(source, R.id.check, "method 'saveUserProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.saveUserProfile();
      }
    });
  }

  /**
   * Clears only the fields set in inject. The click listeners stay attached to their views and
   * keep pointing at the target.
   */
  @Override public void reset(T target) {
    target.profile = null;
    target.mContactDetails = null;
    target.mEditEmail = null;
    target.mEditPhone = null;
    target.mDeliveryAddress = null;
    target.mAddressAppartment = null;
    target.mAddressFlat = null;
    target.mAddressCity = null;
    target.mAddressLocation = null;
    target.mSecurity = null;
    target.mEditPassword = null;
    target.mEditConfirmPassword = null;
    target.mImage = null;
    target.mCountryCode = null;
    target.mName = null;
  }
}
