/*
 * Binds the two TextViews of a terms row holder: inject looks up each required view by id in the
 * source and casts it into the holder field, and reset clears both fields.
 */
package com.syvavo.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class TandCAdapter$Holder$$ViewInjector<T extends TandCAdapter.Holder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the row layout must contain both ids.
    view = finder.findRequiredView(source, R.id.number, "field 'number'");
    target.number = finder.castView(view, R.id.number, "field 'number'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void reset(T target) {
    target.number = null;
    target.text = null;
  }
}
