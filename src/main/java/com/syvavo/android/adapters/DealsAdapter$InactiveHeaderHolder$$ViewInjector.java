/*
 * Binds the single header text field of DealsAdapter.InactiveHeaderHolder to the view with id
 * text, found as a required view, and sets it back to null on reset.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class DealsAdapter$InactiveHeaderHolder$$ViewInjector<T extends DealsAdapter.InactiveHeaderHolder>
    implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.header = finder.castView(finder.<View>findRequiredView(source, R.id.text, "field 'header'"), R.id.text, "field 'header'");
  }

  @Override public void reset(T target) {
    target.header = null;
  }
}
