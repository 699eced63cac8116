/*
 * Shows the filter-search fragment with a dark status bar, and logs an analytics event each time
 * the screen is created.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.FilterSearchFragment;

public class FilterSearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_screen);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // The fragment is created with no arguments; any filter input comes from the fragment
        // itself.
        fragmentTransaction.replace(R.id.container, FilterSearchFragment.GetInstance(), "##FilterSearchFragment##");
        fragmentTransaction.commit();

        // Push analytics.
        CleverTapUtils.PushEvent(this, "filter_screen_loaded", null);
    }
}
