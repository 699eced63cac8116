/*
 * Binds CouponDetailsFragment's views and click handlers from an inflated layout, and is the class
 * ButterKnife.inject routes to when the fragment calls it in onCreateView. inject looks up each
 * required view in source by resource id, casts it to the field's declared type and assigns it to
 * the target. It then wraps selected views in debouncing click listeners that call the matching
 * target method. reset clears every field that inject assigned and leaves the click listeners in
 * place.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class CouponDetailsFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.CouponDetailsFragment> implements ButterKnife.Injector<T> {
  /**
   * The description strings only feed the error that findRequiredView or castView raise when an id
   * is absent or has the wrong type. The first missing view therefore aborts the whole binding and
   * leaves every later field unset, so the order of these lookups matters when reading such a
   * failure.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener below captures target, not this local,
    // so reassigning it does not change which method a later click reaches.
    View view;
    view = finder.findRequiredView(source, R.id.coupon_note, "field 'mCouponNote'");
    target.mCouponNote = finder.castView(view, R.id.coupon_note, "field 'mCouponNote'");
    view = finder.findRequiredView(source, R.id.usage, "field 'mUsage'");
    target.mUsage = finder.castView(view, R.id.usage, "field 'mUsage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.total_payable, "field 'mTotalPayable'");
    target.mTotalPayable = finder.castView(view, R.id.total_payable, "field 'mTotalPayable'");
    view = finder.findRequiredView(source, R.id.payable_pin, "field 'mPayablePin'");
    target.mPayablePin = finder.castView(view, R.id.payable_pin, "field 'mPayablePin'");
    view = finder.findRequiredView(source, R.id.code, "field 'mCouponCode'");
    target.mCouponCode = finder.castView(view, R.id.code, "field 'mCouponCode'");
    view = finder.findRequiredView(source, R.id.avail, "field 'mAvail'");
    target.mAvail = finder.castView(view, R.id.avail, "field 'mAvail'");
    view = finder.findRequiredView(source, R.id.couponDealtype, "field 'mCouponDealType'");
    target.mCouponDealType = finder.castView(view, R.id.couponDealtype, "field 'mCouponDealType'");
    // done_coupon is both a field and a click target, so one lookup serves both and the
    // description names both uses.
    view = finder.findRequiredView(source, R.id.done_coupon, "field 'mDoneButton' and method 'pay'");
    target.mDoneButton = finder.castView(view, R.id.done_coupon, "field 'mDoneButton'");
    // DebouncingOnClickListener ignores clicks that follow an accepted one too closely, so a quick
    // double tap cannot run pay() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.pay();
        }
      });
    view = finder.findRequiredView(source, R.id.name, "field 'mRestaurantName'");
    target.mRestaurantName = finder.castView(view, R.id.name, "field 'mRestaurantName'");
    view = finder.findRequiredView(source, R.id.place_order, "field 'mPlaceOrderButton'");
    target.mPlaceOrderButton = finder.castView(view, R.id.place_order, "field 'mPlaceOrderButton'");
    view = finder.findRequiredView(source, R.id.total_payable_amount, "field 'mPayableEditText'");
    target.mPayableEditText = finder.castView(view, R.id.total_payable_amount, "field 'mPayableEditText'");
    view = finder.findRequiredView(source, R.id.pin, "field 'mPinEditText'");
    target.mPinEditText = finder.castView(view, R.id.pin, "field 'mPinEditText'");
    view = finder.findRequiredView(source, R.id.coupon_expiry_value, "field 'mCouponExpiryValue'");
    target.mCouponExpiryValue = finder.castView(view, R.id.coupon_expiry_value, "field 'mCouponExpiryValue'");
    view = finder.findRequiredView(source, R.id.restaurant_address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.restaurant_address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.expire_coupon_message, "field 'mExpireCouponMessage'");
    target.mExpireCouponMessage = finder.castView(view, R.id.expire_coupon_message, "field 'mExpireCouponMessage'");
    view = finder.findRequiredView(source, R.id.coupon_code_container, "field 'mCouponCodeContainer'");
    target.mCouponCodeContainer = finder.castView(view, R.id.coupon_code_container, "field 'mCouponCodeContainer'");
    // map, call_restaurant, delete and back are bound only for clicks and get no field, which is
    // why reset does not touch them.
    view = finder.findRequiredView(source, R.id.map, "method 'openAdddressOnMap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.openAdddressOnMap();
        }
      });
    view = finder.findRequiredView(source, R.id.call_restaurant, "method 'callRestaurantClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.callRestaurantClick();
        }
      });
    view = finder.findRequiredView(source, R.id.delete, "method 'deleteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.deleteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.back();
        }
      });
  }

  /**
   * Nulls exactly the seventeen fields assigned in inject; the click listeners stay on the views
   * and still call into target if those views are clicked afterwards.
   */
  @Override public void reset(T target) {
    target.mCouponNote = null;
    target.mUsage = null;
    target.mTitle = null;
    target.mTotalPayable = null;
    target.mPayablePin = null;
    target.mCouponCode = null;
    target.mAvail = null;
    target.mCouponDealType = null;
    target.mDoneButton = null;
    target.mRestaurantName = null;
    target.mPlaceOrderButton = null;
    target.mPayableEditText = null;
    target.mPinEditText = null;
    target.mCouponExpiryValue = null;
    target.mAddress = null;
    target.mExpireCouponMessage = null;
    target.mCouponCodeContainer = null;
  }
}
