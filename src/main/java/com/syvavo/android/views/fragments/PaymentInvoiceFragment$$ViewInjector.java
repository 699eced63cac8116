/*
 * Binds the payment invoice layout to the fragment's fields and click handlers. inject looks up
 * each required view by its resource id in the given source, casts it to the type of the matching
 * field and stores it. For six views it also attaches a click listener that calls a fragment
 * method. reset clears every field that inject filled. inject must run before any code reads these
 * fields, and reset only once the views are no longer needed, since every field is null
 * afterwards.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

/**
 * Writes the fragment's fields directly. This works because they are package-private and this
 * class sits in the same package as the fragment.
 */
public class PaymentInvoiceFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.PaymentInvoiceFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root passed to ButterKnife.inject, which in onCreateView is the freshly inflated
   * layout; finder performs the lookups inside it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each view in turn, so the listener steps can attach to the view that was
    // just found.
    View view;
    // findRequiredView throws with a message naming the given field when the id is missing from
    // the layout, so every view listed here must exist in it.
    view = (View) finder.findRequiredView(source, R.id.name, "field 'mName'");
    // castView casts to the field's declared type; a widget of another type fails with the same
    // field description rather than a bare ClassCastException.
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = (View) finder.findRequiredView(source, R.id.payment_container, "field 'mPaymentContainer'");
    target.mPaymentContainer = finder.castView(view, R.id.payment_container, "field 'mPaymentContainer'");
    view = (View) finder.findRequiredView(source, R.id.discount, "field 'mDiscount'");
    target.mDiscount = finder.castView(view, R.id.discount, "field 'mDiscount'");
    view = (View) finder.findRequiredView(source, R.id.total_payable, "field 'mPayable'");
    target.mPayable = finder.castView(view, R.id.total_payable, "field 'mPayable'");
    view = (View) finder.findRequiredView(source, R.id.total_payable_value, "field 'mPayableValue'");
    target.mPayableValue = finder.castView(view, R.id.total_payable_value, "field 'mPayableValue'");
    // The description names both the field and payBill because this one view fills mSubmit and
    // also triggers the payment.
    view = (View) finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'payBill'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    // DebouncingOnClickListener ignores further taps until the view's queued reset runs, which
    // limits a quick double tap on submit to one payBill call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // target is final so the anonymous listener can capture it; the fragment method runs
          // with whatever state the fragment has at click time.
          target.payBill();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.ondine, "field 'mOnDine'");
    target.mOnDine = finder.castView(view, R.id.ondine, "field 'mOnDine'");
    view = (View) finder.findRequiredView(source, R.id.invoice_title, "field 'mInvoiceTitle'");
    target.mInvoiceTitle = finder.castView(view, R.id.invoice_title, "field 'mInvoiceTitle'");
    view = (View) finder.findRequiredView(source, R.id.voucher_code_text, "field 'mVoucherCodeText'");
    target.mVoucherCodeText = finder.castView(view, R.id.voucher_code_text, "field 'mVoucherCodeText'");
    view = (View) finder.findRequiredView(source, R.id.payment_method_text, "field 'mPaymentMethodText'");
    target.mPaymentMethodText = finder.castView(view, R.id.payment_method_text, "field 'mPaymentMethodText'");
    view = (View) finder.findRequiredView(source, R.id.payment_tabs, "field 'mSliderTabs'");
    target.mSliderTabs = finder.castView(view, R.id.payment_tabs, "field 'mSliderTabs'");
    view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = (View) finder.findRequiredView(source, R.id.voucher_code_value, "field 'mVoucherCodeValue'");
    target.mVoucherCodeValue = finder.castView(view, R.id.voucher_code_value, "field 'mVoucherCodeValue'");
    view = (View) finder.findRequiredView(source, R.id.voucher_discount_cardview, "field 'mVoucherDiscountView'");
    target.mVoucherDiscountView = finder.castView(view, R.id.voucher_discount_cardview, "field 'mVoucherDiscountView'");
    view = (View) finder.findRequiredView(source, R.id.voucher_discount_text, "field 'mVoucherDiscountText'");
    target.mVoucherDiscountText = finder.castView(view, R.id.voucher_discount_text, "field 'mVoucherDiscountText'");
    // The voucher button both fills mUserVoucher and runs useVoucher, which verifies the typed
    // code.
    view = (View) finder.findRequiredView(source, R.id.voucher_use_button, "field 'mUserVoucher' and method 'useVoucher'");
    target.mUserVoucher = finder.castView(view, R.id.voucher_use_button, "field 'mUserVoucher'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.useVoucher();
        }
      });
    // Tapping the voucher list text opens the voucher picker through fetchVouchers.
    view = (View) finder.findRequiredView(source, R.id.voucher_list, "field 'mVoucherList' and method 'fetchVouchers'");
    target.mVoucherList = finder.castView(view, R.id.voucher_list, "field 'mVoucherList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.fetchVouchers();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.total_amount, "field 'mTotalAmount'");
    target.mTotalAmount = finder.castView(view, R.id.total_amount, "field 'mTotalAmount'");
    // The amount text always gets the listener; editAmount itself decides whether editing is
    // allowed for the current invoice.
    view = (View) finder.findRequiredView(source, R.id.total_amount_value, "field 'mTotalAmountValue' and method 'editAmount'");
    target.mTotalAmountValue = finder.castView(view, R.id.total_amount_value, "field 'mTotalAmountValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.editAmount();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.syvavo_rupees, "field 'mSyvavoRupees'");
    target.mSyvavoRupees = finder.castView(view, R.id.syvavo_rupees, "field 'mSyvavoRupees'");
    view = (View) finder.findRequiredView(source, R.id.syvavo_rupees_value, "field 'mSyvavoRupeesValue'");
    target.mSyvavoRupeesValue = finder.castView(view, R.id.syvavo_rupees_value, "field 'mSyvavoRupeesValue'");
    view = (View) finder.findRequiredView(source, R.id.cashback, "field 'mCashBack'");
    target.mCashBack = finder.castView(view, R.id.cashback, "field 'mCashBack'");
    view = (View) finder.findRequiredView(source, R.id.cashback_value, "field 'mCashBackValue'");
    target.mCashBackValue = finder.castView(view, R.id.cashback_value, "field 'mCashBackValue'");
    view = (View) finder.findRequiredView(source, R.id.cashback_container, "field 'mCashbackContainer'");
    target.mCashbackContainer = finder.castView(view, R.id.cashback_container, "field 'mCashbackContainer'");
    view = (View) finder.findRequiredView(source, R.id.syvavo_rupees_container, "field 'mSyvavoRupeesContainer'");
    target.mSyvavoRupeesContainer = finder.castView(view, R.id.syvavo_rupees_container, "field 'mSyvavoRupeesContainer'");
    view = (View) finder.findRequiredView(source, R.id.pay_later, "field 'mPayLater'");
    target.mPayLater = finder.castView(view, R.id.pay_later, "field 'mPayLater'");
    // The pay-later row's click calls payLater, which ignores it while mPayLaterDisabled is
    // visible.
    view = (View) finder.findRequiredView(source, R.id.pay_later_container, "field 'mPayLaterContainer' and method 'payLater'");
    target.mPayLaterContainer = finder.castView(view, R.id.pay_later_container, "field 'mPayLaterContainer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.payLater();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.pay_later_disabled, "field 'mPayLaterDisabled'");
    // No cast is needed because the field is declared as a plain View.
    target.mPayLaterDisabled = view;
    // The back view is only given a listener; no field holds it, so reset has nothing to clear for
    // it.
    view = (View) finder.findRequiredView(source, R.id.back, "method 'back'");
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
   * Nulls the same fields inject set, in the same order; the click listeners attached in inject
   * are not removed here.
   */
  @Override public void reset(T target) {
    target.mName = null;
    target.mPaymentContainer = null;
    target.mDiscount = null;
    target.mPayable = null;
    target.mPayableValue = null;
    target.mSubmit = null;
    target.mOnDine = null;
    target.mInvoiceTitle = null;
    target.mVoucherCodeText = null;
    target.mPaymentMethodText = null;
    target.mSliderTabs = null;
    target.mViewPager = null;
    target.mVoucherCodeValue = null;
    target.mVoucherDiscountView = null;
    target.mVoucherDiscountText = null;
    target.mUserVoucher = null;
    target.mVoucherList = null;
    target.mTotalAmount = null;
    target.mTotalAmountValue = null;
    target.mSyvavoRupees = null;
    target.mSyvavoRupeesValue = null;
    target.mCashBack = null;
    target.mCashBackValue = null;
    target.mCashbackContainer = null;
    target.mSyvavoRupeesContainer = null;
    target.mPayLater = null;
    target.mPayLaterContainer = null;
    target.mPayLaterDisabled = null;
  }
}
