/*
 * Binds the eight views of a voucher row holder: the title, the code and description labels with
 * their values, the expandable details container, the clickable row container and the apply icon.
 * inject fills every field from the source, and reset clears the same fields.
 */
package com.syvavo.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class VoucherAdapter$Holder$$ViewInjector<T extends VoucherAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView locates the view by id in the source, and
    // castView casts it to the field's declared type, with the quoted field name used in error
    // messages.
    view = finder.findRequiredView(source, R.id.voucher_title, "field 'voucherTitle'");
    target.voucherTitle = finder.castView(view, R.id.voucher_title, "field 'voucherTitle'");
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = finder.castView(view, R.id.code, "field 'code'");
    view = finder.findRequiredView(source, R.id.code_value, "field 'codeValue'");
    target.codeValue = finder.castView(view, R.id.code_value, "field 'codeValue'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.description_value, "field 'descriptionValue'");
    target.descriptionValue = finder.castView(view, R.id.description_value, "field 'descriptionValue'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    // The main_container id fills the viewContainer field, so here the field name differs from the
    // id.
    view = finder.findRequiredView(source, R.id.main_container, "field 'viewContainer'");
    target.viewContainer = finder.castView(view, R.id.main_container, "field 'viewContainer'");
    view = finder.findRequiredView(source, R.id.apply_voucher, "field 'applyVoucher'");
    target.applyVoucher = finder.castView(view, R.id.apply_voucher, "field 'applyVoucher'");
  }

  /**
   * Nulls all eight fields so the holder no longer refers to the row's views.
   */
  @Override public void reset(T target) {
    target.voucherTitle = null;
    target.code = null;
    target.codeValue = null;
    target.description = null;
    target.descriptionValue = null;
    target.container = null;
    target.viewContainer = null;
    target.applyVoucher = null;
  }
}
