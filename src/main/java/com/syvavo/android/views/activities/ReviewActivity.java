/*
 * Hosts the review screen for one restaurant, whose id comes from the "id" intent extra. The id is
 * handed to ReviewFragment, which is placed in the container, and a "review_screen_loaded" event
 * is sent.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.ReviewFragment;

/**
 * The Activity for "Reviews".
 */
public class ReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        String restaurantId = getIntent().getStringExtra("id");
        // An absent id leaves no restaurant to review, so the activity is asked to close.
        if (restaurantId == null) {
            finish();
        }

        Fragment fragment = ReviewFragment.GetInstance(restaurantId);
        transaction.replace(R.id.container, fragment, "##ReviewFragment");
        transaction.commit();

        CleverTapUtils.PushEvent(this, "review_screen_loaded", null);
    }
}
