/*
 * Shows the reset-password fragment in the container with a dark status bar, and takes no input
 * from the launching intent.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.ResetPasswordFragment;

public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // A recreated screen builds a new fragment that replaces the one the manager restored.
        fragmentTransaction.replace(R.id.container, ResetPasswordFragment.GetInstance(), "##ResetPasswordFragment##");
        fragmentTransaction.commit();
    }
}
