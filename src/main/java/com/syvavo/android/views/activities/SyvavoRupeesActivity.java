/*
 * Hosts the Syvavo Rupees screen. It records a "syvavo_rupees_loaded" event, then places a new
 * SyvavoRupeesFragment in the container through BaseActivity's replaceFragment, with TAG as the
 * fragment tag.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.SyvavoRupeesFragment;

public class SyvavoRupeesActivity extends BaseActivity {

    private static final String TAG = "##SyvavoRupeesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syvavo_rupees);
        CleverTapUtils.PushEvent(this, "syvavo_rupees_loaded", null);

        replaceFragment(R.id.container, SyvavoRupeesFragment.NewInstance(), TAG);

    }
}
