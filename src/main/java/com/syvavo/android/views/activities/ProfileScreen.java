/*
 * Shows the user profile fragment in the container with a dark status bar. It is opened from the
 * drawer's name header.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.UserProfileFragment;

public class ProfileScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // The fragment gets no arguments; a recreated screen replaces the restored fragment with a
        // new one.
        fragmentTransaction.replace(R.id.container, UserProfileFragment.GetInstance(), "##UserProfileFragment##");
        fragmentTransaction.commit();
    }
}
