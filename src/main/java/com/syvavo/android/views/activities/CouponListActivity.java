/*
 * Hosts the coupon list in a CouponsFragment and logs an analytics event on creation. On back, it
 * reopens the dashboard when this was the task's only activity, so leaving the list does not close
 * the app.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.views.fragments.CouponsFragment;

public class CouponListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the sibling screens, this one sets no status bar colour, so the theme's colour
        // applies.
        setContentView(R.layout.activity_coupon_list);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, CouponsFragment.GetInstance(), "##CouponsFragment##");
        fragmentTransaction.commit();

        CleverTapUtils.PushEvent(this, "coupon_list_loaded", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both branches finish; the only difference is whether the dashboard starts first, which
        // happens when nothing lies beneath this activity in its task.
        if (isTaskRoot()) {
            startActivity(Intents.Dashboard());
            finish();
        }

        else {
            finish();
        }
    }
}
