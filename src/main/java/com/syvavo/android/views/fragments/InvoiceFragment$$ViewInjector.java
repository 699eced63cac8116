/*
 * Binds the invoice screen's views and click handlers onto an InvoiceFragment. inject looks up
 * each view by id in source through the finder, casts it, and stores it in the matching field. It
 * also attaches debounced click listeners that call submitFeedback and back. reset later clears
 * the stored view fields.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class InvoiceFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.InvoiceFragment> implements ButterKnife.Injector<T> {

    /**
     * Each findRequiredView call fails with its description string when the id is absent from
     * source, so every listed id must exist in the inflated layout.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mName = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mName'"), R.id.name, "field 'mName'");
        target.mDiscount = finder.castView((View) finder.findRequiredView(source, R.id.discount, "field 'mDiscount'"), R.id.discount, "field 'mDiscount'");
        target.mPayable = finder.castView((View) finder.findRequiredView(source, R.id.total_payable, "field 'mPayable'"), R.id.total_payable, "field 'mPayable'");
        target.mPayableValue = finder.castView((View) finder.findRequiredView(source, R.id.total_payable_amount, "field 'mPayableValue'"), R.id.total_payable_amount, "field 'mPayableValue'");
        target.mYourExperience = finder.castView((View) finder.findRequiredView(source, R.id.experience, "field 'mYourExperience'"), R.id.experience, "field 'mYourExperience'");
        target.mRatingBar = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'"), R.id.rating_bar, "field 'mRatingBar'");
        View view;
        // The submit view is fetched once and serves both as the mSubmit field and as the owner of
        // the submitFeedback listener.
        view = (View) finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'submitFeedback'");
        target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.submitFeedback();
            }
        });
        target.mOnDine = finder.castView((View) finder.findRequiredView(source, R.id.ondine, "field 'mOnDine'"), R.id.ondine, "field 'mOnDine'");
        target.mInvoiceTitle = finder.castView((View) finder.findRequiredView(source, R.id.invoice_title, "field 'mInvoiceTitle'"), R.id.invoice_title, "field 'mInvoiceTitle'");
        // The back view gets only a listener, and no field holds it, so reset has nothing to clear
        // for it.
        view = (View) finder.findRequiredView(source, R.id.back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.back();
            }
        });
    }

    /**
     * Nulls the nine fields set in inject; the click listeners stay attached to their views.
     */
    @Override public void reset(T target) {
        target.mName = null;
        target.mDiscount = null;
        target.mPayable = null;
        target.mPayableValue = null;
        target.mYourExperience = null;
        target.mRatingBar = null;
        target.mSubmit = null;
        target.mOnDine = null;
        target.mInvoiceTitle = null;
    }
}
