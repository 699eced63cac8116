/*
 * Shows the mobile-number entry form as a full-screen page: it hides the action bar, tints the
 * system bars, and places a new AddMobileNumberFragment in the container.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.AddMobileNumberFragment;

public class AddMobileNumberScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mobile_number_screen);

        // getActionBar returns null when the theme has no action bar, so it is checked before
        // hiding.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        changeStatusBarColor(R.color.statusbar_blue_dark);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // This runs on every creation, including re-creation after a configuration change, so a
        // fresh fragment replaces any restored one; the tag allows a later findFragmentByTag
        // lookup.
        fragmentTransaction.replace(R.id.container, AddMobileNumberFragment.GetInstance(), "##AddMobileNumberFragment##");
        fragmentTransaction.commit();
    }
}
