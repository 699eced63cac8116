/*
 * Shows the refer-and-earn fragment and logs an analytics event each time the screen is created.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.ReferEarnFragment;

public class ReferEarnActivity extends BaseActivity {
    private static final String TAG = "##ReferEarnActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn2);
        // Push analytics.
        CleverTapUtils.PushEvent(this, "refer_earn_loaded", null);
        // Uses the base class helper with TAG as the fragment tag, instead of a manual
        // transaction.
        replaceFragment(R.id.container, ReferEarnFragment.NewInstance(), TAG);
    }
}
