/*
 * Hosts the search screen and controls how it is left. The intent's Constants.Lat and
 * Constants.Lng extras (0 when absent) and its "isLocation" flag (false when absent) go to a
 * SearchFragment kept in mSearchFragment. Back is refused with a toast until Preferences holds a
 * non-empty place. Once it does, the activity finishes with RESULT_CANCELED and an intent whose
 * "gps_enabled" extra reports whether the GPS provider is on.
 */
package com.syvavo.android.views.activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Constants;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.fragments.SearchFragment;

public class SearchActivity extends BaseActivity {

    private static final String TAG = "##SearchActivity";

    private SearchFragment mSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mSearchFragment = SearchFragment.GetInstance(getIntent().getDoubleExtra(Constants.Lat, 0),
                getIntent().getDoubleExtra(Constants.Lng, 0),
                getIntent().getBooleanExtra("isLocation", false));
        transaction.replace(R.id.container, mSearchFragment, "##SignUpFragment##");
        transaction.commit();

        CleverTapUtils.PushEvent(this, "search_screen_loaded", null);

    }

    @Override
    public void onBackPressed() {
        // A saved place that is null or "" counts as no location chosen, so back only shows the
        // toast and the activity stays open.
        if (Preferences.GetPlace(this) == null || Preferences.GetPlace(this).equals("")) {
            Toast.makeText(this, "Please select the location.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The flag is true or false according to the GPS provider alone, not network location.
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            intent.putExtra("gps_enabled", true);
        } else {
            intent.putExtra("gps_enabled", false);
        }

        finish();
    }

}
