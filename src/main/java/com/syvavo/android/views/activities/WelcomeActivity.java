/*
 * Hosts the welcome screen. After setting the layout and the status bar colour, it replaces the
 * container's contents with a WelcomeFragment tagged "##SplashScreenFragment##" and commits the
 * transaction.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.WelcomeFragment;

/**
 * Activity for initial welcome screen.
 */
public class WelcomeActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_welcome);
    changeStatusBarColor(R.color.statusbar_blue_dark);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.container, WelcomeFragment.GetInstance(),
        "##SplashScreenFragment##");
    ft.commit();
  }
}
