/*
 * Fills a ReferralListAdapter.Holder from a row: inject finds the required name, discount and
 * description views by id and casts each into its field, and reset clears all three to null.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class ReferralListAdapter$Holder$$ViewInjector<T extends ReferralListAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field's description, which appears in the error raised when that id
    // is missing from the row.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.discount, "field 'discount'");
    target.discount = finder.castView(view, R.id.discount, "field 'discount'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.discount = null;
    target.description = null;
  }
}
