/*
 * Shows one restaurant's details. A RestaurantDetailsFragment, built from the launching intent's
 * "id" and "deal_type" extras, is placed in the container, and an analytics event is logged on
 * load. Pressing back opens the dashboard when this screen is the root of its task.
 */
package com.syvavo.android.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.views.fragments.RestaurantDetailsFragment;

public class RestaurantDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_restaurant_details);

        changeStatusBarColor(R.color.statusbar_blue_dark);


        String restaurantId = getIntent().getStringExtra("id");
        // A missing "deal_type" extra arrives as -1, and that value is passed on unchanged to the
        // fragment.
        int dealType = getIntent().getIntExtra("deal_type", -1);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Fragment fragment = RestaurantDetailsFragment.GetInstance(restaurantId, dealType);
        transaction.replace(R.id.container, fragment, "##SignUpFragment##");

        transaction.commit();

        CleverTapUtils.PushEvent(this, "restaurant_details_loaded", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();



        // When this activity is the task root, nothing lies beneath it, so the dashboard intent is
        // started before finishing.
        if (isTaskRoot()) {
            Intent intent = Intents.Dashboard();
            startActivity(intent);
        }

        finish();
    }

}
