/*
 * Shows the coupons fragment in the container with a dark status bar. The screen takes no input
 * from its intent.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.CouponsFragment;

public class PastOrdersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_orders);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // The fragment tag matches the coupons fragment that is actually placed.
        fragmentTransaction.replace(R.id.container, CouponsFragment.GetInstance(), "##CouponsFragment##");
        fragmentTransaction.commit();
    }
}
