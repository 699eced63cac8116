/*
 * Shows the login fragment in the container with a dark status bar, and takes no input from the
 * launching intent.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.LoginFragment;

public class LoginScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is created without arguments and replaces any fragment in the container.
        fragmentTransaction.replace(R.id.container, LoginFragment.GetInstance(), "##LoginFragment##");
        fragmentTransaction.commit();
    }
}
