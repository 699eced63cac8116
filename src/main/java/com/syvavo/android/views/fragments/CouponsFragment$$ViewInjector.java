/*
 * Binds the coupons screen's views into a CouponsFragment. inject looks up four required views by
 * id, casts each one into the matching fragment field, and makes the back view call the fragment's
 * back method through a debounced click listener. reset clears those four fields again.
 */
package com.syvavo.android.views.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class CouponsFragment$$ViewInjector<T extends CouponsFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each string only names the field or method that the id is bound to, for the message
        // reported when the view cannot be found in source.
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.coupon_title, "field 'mCouponTitle'");
        target.mCouponTitle = finder.castView(view, R.id.coupon_title, "field 'mCouponTitle'");
        view = finder.findRequiredView(source, R.id.no_coupons_text, "field 'mNoCouponsText'");
        target.mNoCouponsText = finder.castView(view, R.id.no_coupons_text, "field 'mNoCouponsText'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeToRefresh'");
        target.mSwipeToRefresh = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeToRefresh'");
        view = finder.findRequiredView(source, R.id.back, "method 'back'");
        // The listener is created here rather than stored on the fragment, so reset below has
        // nothing to clear for it.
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
     * Only the four field references are nulled; the click listener set on the back view stays
     * attached to that view.
     */
    @Override public void reset(T target) {
        target.mList = null;
        target.mCouponTitle = null;
        target.mNoCouponsText = null;
        target.mSwipeToRefresh = null;
    }
}
