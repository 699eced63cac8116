/*
 * Shows the OTP confirmation fragment for the mobile number passed in the launching intent. Back
 * presses are ignored, so the screen stays until the fragment leaves it.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.OtpConfirmationFragment;

public class OtpScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_screen);
        changeStatusBarColor(R.color.statusbar_blue_dark);


        // This is null when the launching intent has no "mobile_no" extra. The value is passed on
        // unchecked.
        String mobileNo = getIntent().getStringExtra("mobile_no");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, OtpConfirmationFragment.GetInstance(mobileNo), "##OtpConfirmationFragment##");
        fragmentTransaction.commit();
    }

    /**
     * Overriding without calling super ignores the back key entirely.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
