/*
 * Binds the list, title, empty-state text and swipe-refresh views of a VoucherListFragment layout
 * to its fields, and fails at once if any id is missing or has the wrong type. The back view is
 * wired to backPressed() through a debounced listener. reset nulls the four fields, and the back
 * view has no field to clear.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class VoucherListFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.VoucherListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.voucher_list, "field 'mVoucherList'");
    target.mVoucherList = finder.castView(view, R.id.voucher_list, "field 'mVoucherList'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.no_vouchers, "field 'mNoVouchers'");
    target.mNoVouchers = finder.castView(view, R.id.no_vouchers, "field 'mNoVouchers'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.back, "method 'backPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.backPressed();
        }
      });
  }

  @Override public void reset(T target) {
    target.mVoucherList = null;
    target.mTitle = null;
    target.mNoVouchers = null;
    target.mSwipeRefreshLayout = null;
  }
}
