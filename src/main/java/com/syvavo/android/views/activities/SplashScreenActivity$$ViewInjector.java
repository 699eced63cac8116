/*
 * Binds the required tagline view from the activity's layout to SplashScreenActivity.mTagline on
 * inject, failing with the field name if it is absent, and sets that field back to null on reset.
 */
package com.syvavo.android.views.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.syvavo.android.R;

public class SplashScreenActivity$$ViewInjector<T extends SplashScreenActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tagline, "field 'mTagline'");
        target.mTagline = finder.castView(view, R.id.tagline, "field 'mTagline'");
    }

    @Override public void reset(T target) {
        target.mTagline = null;
    }
}
