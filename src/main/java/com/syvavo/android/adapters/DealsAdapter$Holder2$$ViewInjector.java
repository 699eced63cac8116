/*
 * Binds a DealsAdapter.Holder2 to its layout. The flipper container and the left and right
 * buttons, which the holder calls previous and next, are each found by id as required views and
 * cast to their field types, and reset sets all three back to null.
 */
package com.syvavo.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class DealsAdapter$Holder2$$ViewInjector<T extends DealsAdapter.Holder2>
    implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.container = finder.castView(finder.<View>findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'");
    target.previous = finder.castView(finder.<View>findRequiredView(source, R.id.left_button, "field 'previous'"), R.id.left_button, "field 'previous'");
    target.next = finder.castView(finder.<View>findRequiredView(source, R.id.right_button, "field 'next'"), R.id.right_button, "field 'next'");
  }

  @Override public void reset(T target) {
    target.container = null;
    target.previous = null;
    target.next = null;
  }
}
