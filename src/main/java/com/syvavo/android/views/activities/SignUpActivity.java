/*
 * Hosts sign-up: onCreate sets the layout and the dark blue status bar colour, then swaps a new
 * SignUpFragment into the container.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.SignUpFragment;

public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Fragment fragment = SignUpFragment.GetInstance();
        // replace drops any fragment already in the container, so only the sign-up fragment
        // remains there.
        transaction.replace(R.id.container, fragment, "##SignUpFragment##");
        transaction.commit();
    }
}
