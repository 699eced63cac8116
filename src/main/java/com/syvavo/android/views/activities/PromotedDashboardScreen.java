/*
 * Shows the deals fragment for one promotion passed in the launching intent, hides the framework
 * action bar if one exists, and logs an analytics event. Back always returns RESULT_OK to the
 * caller.
 */
package com.syvavo.android.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.syvavo.android.R;
import com.syvavo.android.models.Promotion;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.PromotedDealsFragment;

public class PromotedDashboardScreen extends BaseActivity {
    private static final String TAG = "##PromotedDashboardScreen##";
    /**
     * Holds the fragment instance placed in onCreate.
     */
    private PromotedDealsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoted_dashboard_screen);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        // getActionBar is the framework bar and may be null under the app's theme, so it is
        // checked first.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // This is null when the intent has no "promotion" extra. The fragment receives it
        // unchecked.
        Promotion promotion = getIntent().getParcelableExtra("promotion");

        fragment = PromotedDealsFragment.GetInstance(promotion);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "##PromotedDealsFragment##").commit();

        // Push analytics.
        CleverTapUtils.PushEvent(this, "promoted_screen_loaded", null);
    }

    @Override
    public void onBackPressed() {
        // super is not called; the empty result intent is set before finish, so the caller always
        // sees RESULT_OK on back.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
