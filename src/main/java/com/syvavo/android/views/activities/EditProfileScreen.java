/*
 * Shows the edit-profile fragment in the container with a dark status bar, and logs an analytics
 * event each time the screen is created.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.EditProfileFragment;

public class EditProfileScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // replace clears any fragment already in the container, so a recreated screen still shows
        // one edit fragment, built fresh.
        fragmentTransaction.replace(R.id.container, EditProfileFragment.GetInstance(), "##EditProfileFragment##");
        fragmentTransaction.commit();

        // Push analytics.
        CleverTapUtils.PushEvent(this, "edit_profile_loaded", null);
    }

}
