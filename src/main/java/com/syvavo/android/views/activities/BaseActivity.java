/*
 * Gives every screen shared behaviour: slide transitions on entry and destruction, an analytics
 * session opened in onStart and closed in onStop, status and navigation bar tinting, a
 * fragment-replacement shortcut, and a dialog for notification text passed in the launching
 * intent. Subclasses that override onStart or onStop must call super so that each opened session
 * is also closed. The dialog appears only when a subclass calls checkForNotifications.
 */
package com.syvavo.android.views.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appboy.Appboy;
import com.syvavo.android.R;
import com.syvavo.android.utils.DialogUtil;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = "##BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super, so the new screen slides in from the right while the previous one
        // exits to the left.
        overridePendingTransition(R.anim.in_right, R.anim.out_left);
    }

    /**
     * Uses commit(), not commitAllowingStateLoss, so calling this after the activity's state has
     * been saved throws an IllegalStateException.
     */
    protected void replaceFragment(int containerId, Fragment fragment, String tagForFragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment, tagForFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so each visible period of the screen is one session;
        // moving either call to another callback would leave sessions unmatched.
        Appboy.getInstance(BaseActivity.this).openSession(this);
    }

    protected void changeStatusBarColor(int colorID) {
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep the theme colours. The flag is required for the window to draw these bar colours.
        // The navigation bar always gets the same fixed colour, whatever colorID is passed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(colorID));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_color));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the reverse of the onCreate animation pair as the screen is destroyed.
        overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }


    /**
     * Reads a bundle stored under the key "extras" in the launching intent and shows a dialog with
     * only an OK button when that bundle has both a "t" title and an "a" message; the empty last
     * argument is the negative button text. If either bundle is missing, this only logs, and if
     * either string is missing, nothing is shown.
     */
    public void checkForNotifications() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Bundle localExtras = extras.getBundle("extras");
            if (localExtras != null) {
                Log.d(TAG, localExtras.toString());
                String message = localExtras.getString("a");
                String title = localExtras.getString("t");

                if (title != null && message != null) {
                    DialogUtil.getDialogBuilder(this,
                            title,
                            message,
                            getResources().getString(R.string.ok),
                    "")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }

            else {
                Log.d(TAG, "Notification Extras are null");
            }
        }

        else {
            Log.d(TAG, "Extras are null");
        }
    }
}
