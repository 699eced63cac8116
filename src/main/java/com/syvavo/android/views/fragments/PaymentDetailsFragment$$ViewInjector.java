/*
 * Binds the views of a PaymentDetailsFragment layout to the fragment's fields, attaches three
 * click handlers, and later clears those fields. inject looks up each view id in source through
 * the Finder, casts the view to its field's type and stores it on target. For the submit, deal
 * details and back views it also sets a debouncing listener that calls submitFeedback, showNotes
 * or back. reset nulls the same fourteen fields that inject assigns, so it only makes sense after
 * inject has run.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class PaymentDetailsFragment$$ViewInjector<T extends PaymentDetailsFragment> implements ButterKnife.Injector<T> {
    /**
     * Each lookup goes through findRequiredView, which throws when the id is not found in source,
     * so the layout must contain all fifteen ids. castView likewise throws if a view is not of the
     * field's declared type, such as RatingBar for rating_bar.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener is attached to whatever view this
        // variable holds at that point, so moving a lookup would move its listener too.
        View view;
        view = finder.findRequiredView(source, R.id.payment_status, "field 'mPaymentStatusText'");
        target.mPaymentStatusText = finder.castView(view, R.id.payment_status, "field 'mPaymentStatusText'");
        view = finder.findRequiredView(source, R.id.payment_amount, "field 'mPaidAmountValue'");
        target.mPaidAmountValue = finder.castView(view, R.id.payment_amount, "field 'mPaidAmountValue'");
        view = finder.findRequiredView(source, R.id.payment_method_text, "field 'mPaymentMethodText'");
        target.mPaymentMethodText = finder.castView(view, R.id.payment_method_text, "field 'mPaymentMethodText'");
        view = finder.findRequiredView(source, R.id.payment_date, "field 'mPaymentDate'");
        target.mPaymentDate = finder.castView(view, R.id.payment_date, "field 'mPaymentDate'");
        view = finder.findRequiredView(source, R.id.payment_time, "field 'mPaymentTime'");
        target.mPaymentTime = finder.castView(view, R.id.payment_time, "field 'mPaymentTime'");
        view = finder.findRequiredView(source, R.id.transaction_id_text, "field 'mTransactionIdText'");
        target.mTransactionIdText = finder.castView(view, R.id.transaction_id_text, "field 'mTransactionIdText'");
        view = finder.findRequiredView(source, R.id.transaction_id_value, "field 'mTransactionIdValue'");
        target.mTransactionIdValue = finder.castView(view, R.id.transaction_id_value, "field 'mTransactionIdValue'");
        view = finder.findRequiredView(source, R.id.feedback_text, "field 'mFeedbackText'");
        target.mFeedbackText = finder.castView(view, R.id.feedback_text, "field 'mFeedbackText'");
        view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
        target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
        // The description names both the field and the method because this one view supplies both.
        // The string is used only in the failure message.
        view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'submitFeedback'");
        target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap on submit calls submitFeedback once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.submitFeedback();
            }
        });
        view = finder.findRequiredView(source, R.id.post_copoun_application_message, "field 'mPostCopounApplicationMessage'");
        target.mPostCopounApplicationMessage = finder.castView(view, R.id.post_copoun_application_message, "field 'mPostCopounApplicationMessage'");
        view = finder.findRequiredView(source, R.id.restaurant_name, "field 'mRestaurantName'");
        target.mRestaurantName = finder.castView(view, R.id.restaurant_name, "field 'mRestaurantName'");
        view = finder.findRequiredView(source, R.id.code, "field 'mCouponCode'");
        target.mCouponCode = finder.castView(view, R.id.code, "field 'mCouponCode'");
        view = finder.findRequiredView(source, R.id.deal_details, "field 'mDealDetails' and method 'showNotes'");
        target.mDealDetails = finder.castView(view, R.id.deal_details, "field 'mDealDetails'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.showNotes();
            }
        });
        // The back view has no field. Only its listener holds a reference to target, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.back();
            }
        });
    }

    /**
     * Only the fields are cleared; the listeners set in inject stay on the views. The views can
     * still reach target through those listeners, but the fragment no longer holds the views.
     */
    @Override public void reset(T target) {
        target.mPaymentStatusText = null;
        target.mPaidAmountValue = null;
        target.mPaymentMethodText = null;
        target.mPaymentDate = null;
        target.mPaymentTime = null;
        target.mTransactionIdText = null;
        target.mTransactionIdValue = null;
        target.mFeedbackText = null;
        target.mRatingBar = null;
        target.mSubmit = null;
        target.mPostCopounApplicationMessage = null;
        target.mRestaurantName = null;
        target.mCouponCode = null;
        target.mDealDetails = null;
    }
}
