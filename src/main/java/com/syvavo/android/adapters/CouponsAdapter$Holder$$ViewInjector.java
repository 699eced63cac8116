/*
 * Binds each view field of a CouponsAdapter.Holder to the view with the matching id inside one
 * inflated coupon row, and clears those fields again. inject looks up every id through the
 * ButterKnife Finder on the given source and casts each result to the field's declared type. reset
 * sets the same fields back to null. Both methods cover the same set of fields, so a field added
 * to Holder needs a lookup here and a matching line in reset. The Holder constructor reaches
 * inject through ButterKnife.inject.
 */
package com.syvavo.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvavo.android.R;

/**
 * Typed on T, so it serves Holder and any subclass of it. Fields are matched to views by layout
 * id, not by field name.
 */
public class CouponsAdapter$Holder$$ViewInjector<T extends CouponsAdapter.Holder> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two steps. findRequiredView fails with the quoted field description in its
     * message when the id is absent from the source. castView then converts the found View to the
     * field's type, so a layout whose view has a different class fails here rather than at first
     * use.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.code, "field 'code'");
        target.code = finder.castView(view, R.id.code, "field 'code'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.avail, "field 'avail'");
        target.avail = finder.castView(view, R.id.avail, "field 'avail'");
        // The coupon_state id is bound as a LinearLayout in this row. The adapter's header layout
        // uses the same id for a TextView, which works only because header rows are never bound
        // through Holder.
        view = finder.findRequiredView(source, R.id.coupon_state, "field 'couponstate'");
        target.couponstate = finder.castView(view, R.id.coupon_state, "field 'couponstate'");
        // Field names and ids differ here: amount reads total_payable_amount, amounttext reads
        // total_payable, and savedtext reads payable.
        view = finder.findRequiredView(source, R.id.total_payable_amount, "field 'amount'");
        target.amount = finder.castView(view, R.id.total_payable_amount, "field 'amount'");
        view = finder.findRequiredView(source, R.id.total_payable, "field 'amounttext'");
        target.amounttext = finder.castView(view, R.id.total_payable, "field 'amounttext'");
        view = finder.findRequiredView(source, R.id.payable, "field 'savedtext'");
        target.savedtext = finder.castView(view, R.id.payable, "field 'savedtext'");
        view = finder.findRequiredView(source, R.id.usedTag, "field 'usedTag'");
        target.usedTag = finder.castView(view, R.id.usedTag, "field 'usedTag'");
        view = finder.findRequiredView(source, R.id.invoice_container, "field 'invoiceContainer'");
        target.invoiceContainer = finder.castView(view, R.id.invoice_container, "field 'invoiceContainer'");
        view = finder.findRequiredView(source, R.id.cancel_coupon, "field 'cancelCoupon'");
        target.cancelCoupon = finder.castView(view, R.id.cancel_coupon, "field 'cancelCoupon'");
        view = finder.findRequiredView(source, R.id.pay_now, "field 'payNow'");
        target.payNow = finder.castView(view, R.id.pay_now, "field 'payNow'");
        view = finder.findRequiredView(source, R.id.coupon_dealtype, "field 'coupondealtype'");
        target.coupondealtype = finder.castView(view, R.id.coupon_dealtype, "field 'coupondealtype'");
        view = finder.findRequiredView(source, R.id.usage, "field 'usage'");
        target.usage = finder.castView(view, R.id.usage, "field 'usage'");
        view = finder.findRequiredView(source, R.id.restaurant_address, "field 'restaurant_address'");
        target.restaurant_address = finder.castView(view, R.id.restaurant_address, "field 'restaurant_address'");
        view = finder.findRequiredView(source, R.id.date_and_time, "field 'dateTime'");
        target.dateTime = finder.castView(view, R.id.date_and_time, "field 'dateTime'");
        view = finder.findRequiredView(source, R.id.expire_container, "field 'expireContainer'");
        target.expireContainer = finder.castView(view, R.id.expire_container, "field 'expireContainer'");
        view = finder.findRequiredView(source, R.id.expire_time, "field 'expireTime'");
        target.expireTime = finder.castView(view, R.id.expire_time, "field 'expireTime'");
        view = finder.findRequiredView(source, R.id.expire_coupon_message, "field 'expireCouponMessage'");
        target.expireCouponMessage = finder.castView(view, R.id.expire_coupon_message, "field 'expireCouponMessage'");
        // The id is looked up exactly as spelled, copoun included, so it has to match the layout's
        // id character for character.
        view = finder.findRequiredView(source, R.id.post_copoun_application_message, "field 'postCouponApplicationMessage'");
        target.postCouponApplicationMessage = finder.castView(view, R.id.post_copoun_application_message, "field 'postCouponApplicationMessage'");
        view = finder.findRequiredView(source, R.id.coupon_code_container, "field 'couponCodeContainer'");
        target.couponCodeContainer = finder.castView(view, R.id.coupon_code_container, "field 'couponCodeContainer'");
        view = finder.findRequiredView(source, R.id.deal_details, "field 'dealDetails'");
        target.dealDetails = finder.castView(view, R.id.deal_details, "field 'dealDetails'");
    }

    /**
     * Drops every view reference that inject took, over the same set of fields, so the holder no
     * longer points at the row's views.
     */
    @Override public void reset(T target) {
        target.code = null;
        target.name = null;
        target.avail = null;
        target.couponstate = null;
        target.amount = null;
        target.amounttext = null;
        target.savedtext = null;
        target.usedTag = null;
        target.invoiceContainer = null;
        target.cancelCoupon = null;
        target.payNow = null;
        target.coupondealtype = null;
        target.usage = null;
        target.restaurant_address = null;
        target.dateTime = null;
        target.expireContainer = null;
        target.expireTime = null;
        target.expireCouponMessage = null;
        target.postCouponApplicationMessage = null;
        target.couponCodeContainer = null;
        target.dealDetails = null;
    }
}
