/*
 * Shows the favourite-restaurants fragment in the container with a dark status bar, and logs an
 * analytics event each time the screen is created.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.FavoriteRestaurantsFragment;

public class FavoriteRestaurantsScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_restaurants_screen);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // A new fragment instance is placed on every onCreate, replacing whatever the container
        // held.
        fragmentTransaction.replace(R.id.container, FavoriteRestaurantsFragment.GetInstance(), "##FavoriteRestaurantsFragment##");
        fragmentTransaction.commit();

        // Push analytics.
        CleverTapUtils.PushEvent(this, "favourite_restaurant_loaded", null);
    }
}
