/*
 * Binds the drawer layout and navigation view of a DashBoardScreen to its mDrawer and
 * mNavigationView fields, and sets those fields back to null on reset.
 */
package com.syvavo.android.views.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class DashBoardScreen$$ViewInjector<T extends DashBoardScreen> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up by id and then cast to its field's type. The quoted field name appears
   * in the error if a required view is missing or has the wrong type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer, "field 'mDrawer'");
    target.mDrawer = finder.castView(view, R.id.drawer, "field 'mDrawer'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.navigation_view, "field 'mNavigationView'");
  }

  /**
   * Nulls both fields so the screen no longer holds its views.
   */
  @Override public void reset(T target) {
    target.mDrawer = null;
    target.mNavigationView = null;
  }
}
