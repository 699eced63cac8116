/*
 * A screen whose only output is its result code: RESULT_OK when the logged-in user has at least
 * one active coupon, and RESULT_CANCELED otherwise. Each resume starts an asynchronous coupon
 * request that uses the stored auth key. Every branch finishes the activity, including errors and
 * the logged-out case, and none of the returned intents carries data, so only the code matters.
 */
package com.syvavo.android.views.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.android.R;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;

import java.util.ArrayList;

public class ActiveCouponsCheckActivity extends BaseActivity {

    private static final String TAG = "##ActiveCouponsCheck";

    private Dialog mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_coupons_check);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the check runs here rather than in onCreate, it repeats if the screen is resumed
        // again before a callback has finished it.
        checkForActiveCoupons();
    }

    private void checkForActiveCoupons() {
        // A logged-out user gets RESULT_CANCELED at once, with no network request.
        if (Preferences.IsLoggedIn(this)) {
            Coupon.GetActiveCoupons(Preferences.GetAuthKey(this), new ModelListener<ArrayList<Coupon>>() {
                @Override
                public void onSuccess(ArrayList<Coupon> couponList) {
                    Log.d(TAG, "Model is :: " + couponList);
                    // A null list counts as empty, so both null and empty give RESULT_CANCELED.
                    if (couponList != null && couponList.size() > 0) {
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                    else {
                        setResult(Activity.RESULT_CANCELED, new Intent());
                        finish();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e(TAG, "Error occurred :: " + throwable.getMessage());
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
            });
        }
        else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }


}
