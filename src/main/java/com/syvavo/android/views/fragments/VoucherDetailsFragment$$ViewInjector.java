/*
 * Binds the seven text views of a VoucherDetailsFragment layout to its fields and wires the done
 * and back views to applyVoucher() and backPressed(). reset clears only the text-view fields,
 * because the two clickable views are not stored on the fragment.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class VoucherDetailsFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.VoucherDetailsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup fails with its description if the id is missing, and each cast fails if the view
   * type differs from the field. inject therefore either binds every field or stops with an error.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.description_value, "field 'mDescriptionValue'");
    target.mDescriptionValue = finder.castView(view, R.id.description_value, "field 'mDescriptionValue'");
    view = finder.findRequiredView(source, R.id.title, "field 'mVoucherTitle'");
    target.mVoucherTitle = finder.castView(view, R.id.title, "field 'mVoucherTitle'");
    view = finder.findRequiredView(source, R.id.title_value, "field 'mVoucherTitleValue'");
    target.mVoucherTitleValue = finder.castView(view, R.id.title_value, "field 'mVoucherTitleValue'");
    view = finder.findRequiredView(source, R.id.code, "field 'mVoucherCode'");
    target.mVoucherCode = finder.castView(view, R.id.code, "field 'mVoucherCode'");
    view = finder.findRequiredView(source, R.id.code_value, "field 'mVoucherCodeValue'");
    target.mVoucherCodeValue = finder.castView(view, R.id.code_value, "field 'mVoucherCodeValue'");
    view = finder.findRequiredView(source, R.id.done, "method 'applyVoucher'");
    // The listener is debounced, so a quick double tap on done sets the result and finishes the
    // activity only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.applyVoucher();
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'backPressed'");
    // back uses the same debouncing listener and calls backPressed(), which cancels the result.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.backPressed();
        }
      });
  }

  /**
   * Nulls the seven text fields that inject bound.
   */
  @Override public void reset(T target) {
    target.mToolbarTitle = null;
    target.mDescription = null;
    target.mDescriptionValue = null;
    target.mVoucherTitle = null;
    target.mVoucherTitleValue = null;
    target.mVoucherCode = null;
    target.mVoucherCodeValue = null;
  }
}
