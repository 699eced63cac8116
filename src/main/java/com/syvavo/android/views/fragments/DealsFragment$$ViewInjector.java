/*
 * Binds views from a DealsFragment layout to the fragment's fields and attaches click handlers to
 * some of them. reset later clears those fields again. inject looks up each id in source through
 * the Finder, casts the view to the field's type and stores it on target. Three of the views also
 * get a DebouncingOnClickListener that calls a method on target.
 */
package com.syvavo.android.views.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class DealsFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.DealsFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description if the id is absent from source.
        // castView names the same field if the view has another type. Either way, a layout
        // mismatch surfaces when inject runs.
        target.mLocalityTextView = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.locality, "field 'mLocalityTextView'"), R.id.locality, "field 'mLocalityTextView'");
        // location_off backs both a field and a click handler, so it is looked up once and the
        // local view is reused for both.
        View view = (View) finder.findRequiredView(source, R.id.location_off, "field 'mLocationOff' and method 'informLocationOff'");
        target.mLocationOff = (android.widget.ImageView) finder.castView(view, R.id.location_off, "field 'mLocationOff'");
        // The debouncing listener ignores repeated clicks until it re-enables itself on the main
        // thread, so a double tap calls informLocationOff once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.informLocationOff();
                    }
                });
        target.mMenu = (android.widget.ImageView) finder.castView((View) finder.findRequiredView(source, R.id.back, "field 'mMenu'"), R.id.back, "field 'mMenu'");
        target.mSearch = (android.widget.ImageView) finder.castView((View) finder.findRequiredView(source, R.id.search, "field 'mSearch'"), R.id.search, "field 'mSearch'");
        target.mFilter = (android.widget.ImageView) finder.castView((View) finder.findRequiredView(source, R.id.filter, "field 'mFilter'"), R.id.filter, "field 'mFilter'");
        target.mSliderTabs = (android.support.design.widget.TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tabs, "field 'mSliderTabs'"), R.id.tabs, "field 'mSliderTabs'");
        // view is reassigned for the cart container, which likewise carries both a field and the
        // openCoupons handler.
        view = (View) finder.findRequiredView(source, R.id.cart_container, "field 'mCartContainer' and method 'openCoupons'");
        target.mCartContainer = (android.widget.RelativeLayout) finder.castView(view, R.id.cart_container, "field 'mCartContainer'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.openCoupons();
                    }
                });
        // After this field, restaurant_map_button is found only to attach its click handler. It
        // has no field, so reset has nothing to clear for it.
        target.mActiveCoupons = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.active_coupons, "field 'mActiveCoupons'"), R.id.active_coupons, "field 'mActiveCoupons'");
        ((View) finder.findRequiredView(source, R.id.restaurant_map_button, "method 'showRestaurantMap'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.showRestaurantMap();
                    }
                });
    }

    /**
     * Nulls the eight injected fields. The click listeners attached in inject stay on the views.
     */
    @Override
    public void reset(T target) {
        target.mLocalityTextView = null;
        target.mLocationOff = null;
        target.mMenu = null;
        target.mSearch = null;
        target.mFilter = null;
        target.mSliderTabs = null;
        target.mCartContainer = null;
        target.mActiveCoupons = null;
    }
}
