/*
 * Runs the startup chain behind the splash tagline. onResume starts a Branch session, or skips it
 * when there is no instance, and that session may capture a restaurant deal deep link. The chain
 * then asks for storage permission and then location permission, and each grant leads to the next
 * step. Once both are granted, checkForUpdate either reuses a cached expiry time or asks the
 * server for update and user data, and init() routes to the next screen. Denied permissions and
 * network failures send the user to settings screens, and onActivityResult resumes the chain at
 * the matching step. The isPermissionAsked flag stops the chain from restarting on every onResume,
 * and processIntent clears the launch intent once it has been used.
 */
package com.syvavo.android.views.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appboy.Appboy;
import com.mobileapptracker.MobileAppTracker;
import com.rainingclouds.hatchttp.exception.NoConnectionError;
import com.syvavo.android.R;
import com.syvavo.android.models.AppUpdate;
import com.syvavo.android.models.User;
import com.syvavo.android.receivers.LocationUpdateReciever;
import com.syvavo.android.utils.DateTimeUtil;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.net.SocketTimeoutException;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for splash screen.
 */
public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = "##SplashScreen##";

    /**
     * Restaurant id from a Branch "restaurant_deal" link. It stays null unless the link carried an
     * id, and init() opens restaurant details only when it is non-null and non-empty.
     */
    private String mRestaurantId = null;

    /**
     * Not used; the expiry time itself is read and written through Preferences.
     */
    private static final String PREFRENCE_NAME = "SyvavoExpireForUpdateCall";
    private static final int LOCATION_PERMISSION_CODE = 2;
    private static final int EXTERNAL_STORAGE_PERMISSION_CODE = 1;
    /**
     * Request code for the system settings screen opened from the no-connection dialog; when that
     * screen returns, checkForUpdate runs again.
     */
    private static final int SETTINGS = 3;
    /**
     * Shares the value 1 with EXTERNAL_STORAGE_PERMISSION_CODE without conflict, because this code
     * only reaches onActivityResult while that one only reaches onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 1;


    /**
     * Request code for the Play Store launch; when that screen returns, onActivityResult reruns
     * checkForUpdate, so an update that is still required is offered again.
     */
    private static final int UPDATE_REQUEST = 0;
    /**
     * Copied in onResume while the original launch intent is still in place, before init() runs
     * processIntent.
     */
    private Bundle mIntentExtras;
    /**
     * Handler() with no looper argument binds to the current thread's looper, and onCreate runs on
     * the main thread, so work posted here runs on the main thread.
     */
    private Handler mHandler;

    @InjectView(R.id.tagline)
    TextView mTagline;
    /**
     * Set once the permission chain has started, so later onResume calls don't start it again, for
     * example after a permission dialog or a settings screen closes.
     */
    private boolean isPermissionAsked = false;
    /**
     * Deal type from the same deep link; it is 0 when the link has no deal_type.
     */
    private int mDealType;
    /**
     * Active coupon count from the last update response, saved to Preferences, where init() reads
     * it back.
     */
    private int noOfActiveCoupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Fills mTagline through the injector before the typeface is applied to it below.
        ButterKnife.inject(this);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        mHandler = new Handler();
        mTagline.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the following onResume reads the new extras and passes the
        // new link data to Branch.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume; once init() has run, processIntent has replaced the intent, so
        // this holds the empty intent's extras.
        mIntentExtras = getIntent().getExtras();

        // Without a Branch instance the deep-link step is skipped and the permission chain starts
        // directly.
        Branch branch = Branch.getInstance();
        if(branch != null) {
            Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        if (referringParams != null) {
                            Log.d(TAG, referringParams.toString());

                            // Only the "restaurant_deal" scheme is handled. Any other scheme, or a
                            // JSONException while reading fields, leaves the deep-link fields
                            // unchanged.
                            if (!referringParams.isNull("scheme")) {
                                try {
                                    switch (referringParams.getString("scheme")) {
                                        case "restaurant_deal":
                                            String restaurantId = null;
                                            int dealType = 0;
                                            // Example: {"scheme":"restaurant_deal","id":"r1"} sets
                                            // mRestaurantId to "r1" and mDealType to 0; without
                                            // "id", neither field changes.
                                            if (!referringParams.isNull("id")) {
                                                restaurantId = referringParams.getString("id");
                                            }

                                            if (!referringParams.isNull("deal_type")) {
                                                dealType = referringParams.getInt("deal_type");
                                            }

                                            if(restaurantId != null) {
                                                mRestaurantId = restaurantId;
                                                mDealType = dealType;
                                            }
                                    }

                                } catch (JSONException ignored) {

                                }
                            }
                        }
                        // The chain starts whether or not Branch reported an error, so a failed
                        // link lookup never holds up startup.
                        if (!isPermissionAsked) {
                            isPermissionAsked = true;
                            checkForStoragePermissions();
                        }
                    } else {
                        Log.d(TAG, "branch error :: " + error.getMessage());
                        if (!isPermissionAsked) {
                            isPermissionAsked = true;
                            checkForStoragePermissions();
                        }
                    }

                }
            };

            // The listener runs when the session is ready; getIntent().getData() is the link URI
            // of the current intent, if it has one.
            branch.initSession(branchReferralInitListener, getIntent().getData(), SplashScreenActivity.this);
        }
        else {
            if (!isPermissionAsked) {
                isPermissionAsked = true;
                checkForStoragePermissions();
            }
        }
     }

    /**
     * First link of the chain: storage permission, then location permission, then checkForUpdate.
     * Each check either continues directly or waits for onRequestPermissionsResult.
     */
    private void checkForStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_PERMISSION_CODE);
        } else {
            checkForLocationPermission();
        }
    }

    private void checkForLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_CODE);
        } else {
            checkForUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is read, because each request asks for a single
        // permission.
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkForLocationPermission();
                } else {
                    MaterialDialog.Builder builder = DialogUtil.getDialogBuilder(this,
                            getString(R.string.external_storage_permission_message),
                            getString(R.string.ok), "");

                    // After a plain denial the rationale check is true, so OK asks again. It is
                    // false when the user chose not to be asked again, so OK opens the app's
                    // details settings, and returning from there restarts at the storage check.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        builder
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        checkForStoragePermissions();
                                    }
                                })
                                .show();
                    } else {
                        builder
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        openAppSettings();
                                    }
                                })
                                .show();
                    }
                }
                break;
            }
            case LOCATION_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForUpdate();
                } else {
                    MaterialDialog.Builder builder = DialogUtil.getDialogBuilder(this,
                            getString(R.string.location_permission_message),
                            getString(R.string.ok), "");

                    // Same two paths as the storage case. Returning from app settings restarts at
                    // the storage check, which passes straight on to location when storage is
                    // already granted.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        builder
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        checkForLocationPermission();
                                    }
                                })
                                .show();
                    } else {
                        builder
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        openAppSettings();
                                    }
                                })
                                .show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Asks the server only when needed. Either no stored expiry, or one that DateTimeUtil turns
     * into null, leads to makeUpdateCall.
     */
    private void checkForUpdate() {

        if (Preferences.GetExpiryTime(this) == null) {
            makeUpdateCall();
        } else {
            DateTime time = DateTimeUtil.getExpireTime(Preferences.GetExpiryTime(this));
            if (time == null) {
                makeUpdateCall();
            } else {
                Calendar currentTime = Calendar.getInstance();
                // Example: an expiry of 10:00 and a current time of 09:30 give a positive
                // difference, so init() runs without a network call; at 10:01 the difference is
                // negative and the server is asked again.
                if (time.getMillis() - currentTime.getTimeInMillis() >= 0) {
                    init();
                } else {
                    makeUpdateCall();
                }
            }
        }
    }

    private void makeUpdateCall() {
        // setupAlarm runs before the request, so the location alarm is managed even if the call
        // fails.
        setupAlarm();
        User.CheckForUpdate(52, Preferences.GetAuthKey(this), new ModelListener<AppUpdate>() {
            @Override
            public void onSuccess(final AppUpdate appUpdate) {
                // The response is handled on the main thread through mHandler, where the dialogs
                // and activity starts below take place.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored for init(), which opens the coupon list when a logged-in user has
                        // a nonzero count.
                        noOfActiveCoupons = appUpdate.getActiveCoupons();
                        Preferences.SaveActiveCoupons(SplashScreenActivity.this, noOfActiveCoupons);

                        if (appUpdate.getUser() != null) {
                            User user = appUpdate.getUser();
                            Preferences.SaveUserMobile(SplashScreenActivity.this, user.getMobileNumber());
                            Preferences.SaveMobileVerified(SplashScreenActivity.this, user.isMobileNumberValid());
                            Preferences.SaveSyvavoRupees(SplashScreenActivity.this, user.getSyvavoRupees());
                        } else {
                            // A response with no user clears the logged-in flag, which sends
                            // init() down the logged-out route.
                            Preferences.SaveIsLoggedIn(SplashScreenActivity.this, false);
                        }

                        if (appUpdate.isUpdateAvailable()) {
                            // Forced update: the dialog can't be cancelled and has only the Update
                            // button. No expiry is saved, so every later check, including the one
                            // after returning from the Play Store, asks the server again.
                            if (appUpdate.isForceUpdate()) {
                                new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle)
                                        .setCancelable(false)
                                        .setMessage(appUpdate.getMessage())
                                        .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                openGooglePlayStore();
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                                // Returning here ends the runnable before init() runs and before
                                // the available cities are saved.
                                return;
                            } else {
                                // Optional update: Update leaves the expiry unsaved, so the next
                                // check contacts the server again, while Not now saves the expiry
                                // and continues to init().
                                new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle)
                                        .setCancelable(false)
                                        .setMessage(appUpdate.getMessage())
                                        .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                openGooglePlayStore();
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                Preferences.SaveExpiryTime(SplashScreenActivity.this, appUpdate.getExpiryTime());
                                                init();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // Saving the expiry lets checkForUpdate skip the server until that
                            // time has passed.
                            Preferences.SaveExpiryTime(SplashScreenActivity.this, appUpdate.getExpiryTime());
                            init();
                        }
                        // A null or empty city list is stored as an empty array, so Preferences
                        // always receives a non-null array here.
                        if(appUpdate.getAvailableCities() == null || appUpdate.getAvailableCities().length == 0) {
                            Preferences.SaveAvailableCities(SplashScreenActivity.this, new String[]{});
                        } else {
                            Preferences.SaveAvailableCities(SplashScreenActivity.this, appUpdate.getAvailableCities());
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // Connection and timeout failures offer two choices: Settings, whose return reruns
                // checkForUpdate, or Exit, which finishes the activity.
                if (error instanceof NoConnectionError
                        || (error instanceof SocketTimeoutException
                        && SplashScreenActivity.this != null)) {
                    new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle)
                            .setCancelable(false)
                            .setMessage(getString(R.string.no_internet_connection))
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    openSettings();
                                }
                            })
                            .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // Any other error only shows a toast; nothing in this branch continues the
                    // startup chain.
                    Toast.makeText(SplashScreenActivity.this, Utility.getMessageForError(SplashScreenActivity.this, error), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Keeps the one-shot location alarm in step with the login state; the AlarmSet preference
     * prevents scheduling it again on each launch.
     */
    private void setupAlarm() {
        if (Preferences.IsLoggedIn(this) && !Preferences.GetAlarmSet(this)) {
            // The flag is saved before scheduling, so later launches skip this branch until a
            // logout clears it.
            Preferences.SaveAlarmSet(this, true);
            Calendar calendar = Calendar.getInstance();
            Log.d(TAG, "Time  1 , " + calendar.getTimeInMillis());
            float intervalInMins = 1;
            // intervalInMins of 1 gives 1 * 60 * 1000 = 60000 ms, so the broadcast is due one
            // minute from now.
            long afterInterval = calendar.getTimeInMillis() + (long) (intervalInMins * 60 * 1000);

            Log.d(TAG, "setting alarm after " + afterInterval);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            PendingIntent resultPendingIntent =
                    PendingIntent.getBroadcast(this,
                            0,
                            new Intent(this, LocationUpdateReciever.class),
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            // set() with RTC_WAKEUP schedules a single delivery that may wake the device; it does
            // not repeat.
            alarmManager.set(AlarmManager.RTC_WAKEUP, afterInterval, resultPendingIntent);
        } else if (!Preferences.IsLoggedIn(this)) {
            Preferences.SaveAlarmSet(this, false);
            // Built with the same request code 0 and the same receiver as the scheduling branch,
            // so it matches the pending alarm and cancel() removes it.
            PendingIntent resultPendingIntent =
                    PendingIntent.getBroadcast(this,
                            0,
                            new Intent(this, LocationUpdateReciever.class),
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(resultPendingIntent);
        }
    }

    private void openSettings() {
        // The SETTINGS request code brings control back to checkForUpdate when the user returns.
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), SETTINGS);
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name opens the app's own details page, where
        // permissions can be granted by hand.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    /**
     * Opens Google Play Store if Google Play Store is present.
     * Else, opens the fail-safe Play Store intent.
     */
    private void openGooglePlayStore() {
        try {
            startActivityForResult(Intents.ShowPlayStore(getPackageName()), UPDATE_REQUEST);
        } catch (ActivityNotFoundException e) {
            // Both launches use UPDATE_REQUEST, so returning from either one reruns
            // checkForUpdate.
            startActivityForResult(Intents.ShowFailSafePlayStore(getPackageName()), UPDATE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; each request code simply restarts its own step of the
        // chain.
        switch (requestCode) {
            case SETTINGS:
                checkForUpdate();
                break;
            case REQUEST_PERMISSION_SETTING:
                checkForStoragePermissions();
                break;
            case UPDATE_REQUEST:
                checkForUpdate();
                break;
        }
    }

    /**
     * Intializes app boy and mobile app tracker.
     * Launches the next screen as required.
     */
    private void init() {
        // Runs first so the push open is logged and the launch intent is cleared before any
        // routing.
        processIntent();
        // The tracker's user id is taken from Appboy's install tracking id.
        MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY")
                .setUserId(Appboy.getInstance(SplashScreenActivity.this).getInstallTrackingId());
        // Logged-in routing in priority order: a missing mobile number, an unverified number, a
        // deep-linked restaurant, active coupons, and then the dashboard.
        if (Preferences.IsLoggedIn(this)) {
            if (Preferences.GetMobileNumber(this) == null || Preferences.GetMobileNumber(this).isEmpty()) {
                startActivity(Intents.AddMobileNumber());
            } else if (!Preferences.IsMobileVerified(this)) {
                Intent otpConfirmationIntent = Intents.OtpConfirmation()
                        .putExtra("mobile_no", Preferences.GetMobileNumber(this));
                // processIntent has already replaced the intent; its extras were kept in onResume.
                startActivity(mIntentExtras == null ? otpConfirmationIntent : otpConfirmationIntent.putExtras(mIntentExtras));
            } else if(mRestaurantId != null && !mRestaurantId.isEmpty()) {
                startActivity(Intents.RestaurantDetails(mRestaurantId, mDealType));
            } else {
                if(Preferences.GetActiveCoupons(this) != 0) {
                    startActivity(Intents.CouponsList());
                }
                else {
                    startActivity(Intents.Dashboard());
                }
            }
            // Every logged-in route ends here, so the splash is finished whichever screen was
            // started.
            finish();
        } else {
            // A logged-out user sees the tour on the first launch only; the flag is saved before
            // the tour starts, so later launches skip it.
            if (!Preferences.IsTourShown(getApplicationContext())) {
                Preferences.SaveTourShown(getApplicationContext(), true);
                startActivity(Intents.TourScreens());
            } else {
                Log.d(TAG, mRestaurantId + " Deal :: " + mDealType);
                // For returning logged-out users, a deep-linked restaurant takes the place of the
                // dashboard.
                if(mRestaurantId != null && !mRestaurantId.isEmpty()) {
                    startActivity(Intents.RestaurantDetails(mRestaurantId, mDealType));
                } else {
                    Intent intent = Intents.Dashboard();
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reports an opened push campaign to Appboy when the extras carry source "Appboy" together
     * with a cid.
     */
    private void processIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String source = bundle.getString("source");
            if ("Appboy".equals(source)) {

                String campaignId = bundle.getString("cid");
                if (campaignId != null) {
                    Appboy.getInstance(this).logPushNotificationOpened(campaignId);
                }
            }
        }
        // With an empty intent in place, a later onResume sees no extras and passes no link URI to
        // Branch, so the push open is not logged twice.
        setIntent(new Intent());
    }

}
