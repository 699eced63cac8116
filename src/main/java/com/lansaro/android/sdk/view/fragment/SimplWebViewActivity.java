/*
 * Shows a SimplWebViewFragment in the content view, passing it the url from the EXTRA_URL extra.
 */
package com.lansaro.android.sdk.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the authorization page; started by Simpl with the page's address.
 */
public class SimplWebViewActivity extends FragmentActivity {
    public static final String EXTRA_URL = "simpl_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SimplWebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)))
                    .commit();
        }
    }
}
