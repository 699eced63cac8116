/*
 * Shows a restaurant's menu card pages over a dimmed, transparent, untitled window. The page URLs,
 * start page and restaurant name come from the launching intent and are passed to the menu card
 * fragment.
 */
package com.syvavo.android.views.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.MenuCardFragment;

import java.util.ArrayList;

public class MenuCardActivity extends BaseActivity {
    private static final String TAG = "##MenuCardActivity##";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window changes come before setContentView. requestFeature throws if it is called
        // after content is set.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Dims whatever lies behind this window to 90%, since the window background is
        // transparent.
        getWindow().setDimAmount(0.9f);
        setContentView(R.layout.activity_menu_card);

        ArrayList<String> menuCardUrls = getIntent().getStringArrayListExtra("menu_cards");
        // Defaults to page 0 when no start page is passed. The restaurant name may be null when
        // its extra is absent.
        int startPosition = getIntent().getIntExtra("menu_card_start_page", 0);
        String restaurantName = getIntent().getStringExtra("restaurant_name");

        // A missing URL list becomes an empty list, so the fragment always gets a non-null list,
        // possibly with zero pages.
        if (menuCardUrls == null) {
            menuCardUrls = new ArrayList<>();
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, MenuCardFragment.GetInstance(menuCardUrls, startPosition, restaurantName), "##MenuCardFragment##");
        fragmentTransaction.commit();
    }
}
