/*
 * Binds the review screen's views into a ReviewFragment's fields and wires its back, edit and done
 * buttons to the fragment's handlers. inject runs once the layout exists, and reset clears the
 * same fields afterwards so the fragment stops holding views it no longer shows.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class ReviewFragment$$ViewInjector<T extends ReviewFragment> implements ButterKnife.Injector<T> {
    /**
     * Each lookup is required, so a missing id fails here with the given description instead of
     * leaving a null field; castView then converts the view to the field's declared type.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = finder.castView(view, R.id.name, "field 'mName'");
        // The done view both fills mDone and gets a click listener; the listener is attached
        // through the local variable, so it must be set before view is reassigned below.
        view = finder.findRequiredView(source, R.id.done, "field 'mDone' and method 'submitReview'");
        target.mDone = finder.castView(view, R.id.done, "field 'mDone'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.submitReview();
                    }
                });
        view = finder.findRequiredView(source, R.id.edit, "field 'mEdit' and method 'allowEdit'");
        target.mEdit = finder.castView(view, R.id.edit, "field 'mEdit'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.allowEdit();
                    }
                });
        view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
        target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
        view = finder.findRequiredView(source, R.id.review_edittext, "field 'mReview'");
        target.mReview = finder.castView(view, R.id.review_edittext, "field 'mReview'");
        view = finder.findRequiredView(source, R.id.review_textview, "field 'mReviewText'");
        target.mReviewText = finder.castView(view, R.id.review_textview, "field 'mReviewText'");
        // back has no field, only a click handler, which is why reset has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.back, "method 'backPressed'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.backPressed();
                    }
                });
    }

    @Override public void reset(T target) {
        target.mName = null;
        target.mDone = null;
        target.mEdit = null;
        target.mRatingBar = null;
        target.mReview = null;
        target.mReviewText = null;
    }
}
