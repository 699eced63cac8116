/*
 * Shows one coupon's details by handing the Coupon parcelled in the launching intent to a
 * CouponDetailsFragment, and logs an analytics event on creation. On back, it also opens the
 * dashboard when this screen was the only activity in its task.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.views.fragments.CouponDetailsFragment;

public class CouponDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        // This is null when the intent has no "coupon" extra, and the null is passed to the
        // fragment as is.
        Coupon coupon = getIntent().getParcelableExtra("coupon");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, CouponDetailsFragment.GetInstance(coupon), "##CouponDetailsFragment##");
        fragmentTransaction.commit();

        CleverTapUtils.PushEvent(this, "coupon_details_loaded", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // isTaskRoot is true when no activity lies beneath this one in its task; starting the
        // dashboard then keeps the back press from leaving the app.
        if (isTaskRoot()) {
            startActivity(Intents.Dashboard());
        }

        finish();
    }
}
