/*
 * Hosts the restaurants map. onCreate inflates the layout, places a new RestaurantsMapFragment in
 * the container under a fixed tag, commits, and then records a "restaurant_on_map_loaded"
 * analytics event.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.RestaurantsMapFragment;

/**
 * The Activity that shows restaurants on a map.
 */
public class RestaurantsMapActivity extends BaseActivity {

    private static final String TAG = "##RestaurantsMapActivity##";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurants_map);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Fragment fragment = RestaurantsMapFragment.GetInstance();
        // replace removes whatever fragment the container already holds, so the map fragment is
        // the only one shown there.
        transaction.replace(R.id.container, fragment, "##RestaurantsMapFragment##");

        transaction.commit();


        CleverTapUtils.PushEvent(this, "restaurant_on_map_loaded", null);


    }


}
