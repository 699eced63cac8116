/*
 * Signs a user in through Google+ or Facebook, chosen by the "type" extra. The user is registered
 * with the server through User, the returned profile is stored in Preferences and reported to
 * CleverTap, and the activity finishes with a result for the caller. Google+ follows the
 * GoogleApiClient lifecycle: it connects in onStart, reads the current person in onConnected and
 * starts a resolution when the connection fails. Facebook goes through LoginManager and a Graph
 * "me" request whose fields feed sign-up. Both paths fill mAge and mGender before saveUser,
 * because pushAnalytics reads them, and both end in sendSuccess or sendFailure.
 */
package com.syvavo.android.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.syvavo.android.R;
import com.syvavo.android.models.FBModel;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.CallbackHandler;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class SocialLoginActivity extends FragmentActivity implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Values of the "result" extra. Success and failure both finish with RESULT_OK, so callers
     * must read this extra to tell them apart.
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILURE = 0;

    /**
     * Values the launching intent passes as "type". Any other value, including the default 0,
     * starts neither login.
     */
    public static final int GOOGLE_PLUS = 1;
    public static final int FACEBOOK = 2;

    public static final int HAS_PHONE_REGISTERED = 3;

    /**
     * Request code for the Google resolution activity, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    private static final String TAG = "##SocialLoginActivity##";
    private static final int PERMISSIONS_REQUEST_GET_ACCOUNTS = 1;

    private ProgressDialog mProgressDialog;
    /**
     * Set while a Google resolution activity is open, so that further connection failures do not
     * launch a second one. It is cleared when that activity's result arrives or when its launch
     * throws.
     */
    private AtomicBoolean mIntentInProgress = new AtomicBoolean();
    private AtomicBoolean mProcessingFb = new AtomicBoolean(false);
    private GoogleApiClient mGoogleApiClient;
    /**
     * Receives the work of onConnected and onConnectionFailed as posted Runnables; onDestroy stops
     * it.
     */
    private CallbackHandler mHandler;
    /**
     * Login path read from the "type" extra. pushAnalytics also uses it to pick the event name.
     */
    private int mSocialNetwork;
    /**
     * Created only on the Facebook path. onActivityResult forwards results to it so the Facebook
     * SDK can deliver the login outcome to the registered callback.
     */
    private CallbackManager mCallbackManager;

    /**
     * Profile age and gender, set by the Facebook reply or the Google person before sign-up and
     * read by pushAnalytics. mAge stays 0 unless a profile sets it.
     */
    private int mAge;
    private String mGender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_login);

        mHandler = new CallbackHandler();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");

        mSocialNetwork = getIntent().getIntExtra("type", 0);
        // Only the Google path shows the progress dialog here. sendSuccess and sendFailure dismiss
        // it on either path.
        if (mSocialNetwork == GOOGLE_PLUS) {
            mProgressDialog.show();
            initGoogleApiClient();
        } else if (mSocialNetwork == FACEBOOK) {
            initFbLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler is stopped and a showing progress dialog is dismissed, so neither outlives the
        // activity.
        mHandler.stop();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop: the client connects each time the activity becomes visible, and
        // onConnected or onConnectionFailed follows.
        if (mSocialNetwork == GOOGLE_PLUS && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mSocialNetwork == GOOGLE_PLUS) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    private void initGoogleApiClient() {
        // Only builds the client with the Plus API and the login, profile and email-read scopes;
        // connecting happens in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"))
                .build();
    }

    private void initFbLogin() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();

        // Read permissions are requested in two calls: "user_friends" here, and "email" after the
        // callback has been registered at the end of this method.
        loginManager.logInWithReadPermissions(this, Arrays.asList("user_friends"));


        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // A null login result is handled the same way as an error.
                if (loginResult == null) {
                    sendFailure();
                } else {
                    // The access token from the login authorises a Graph "me" request, and the
                    // JSON reply is parsed into FBModel.
                    final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                            if (jsonObject == null) {
                                sendFailure();
                            } else {

                                Log.d(TAG, jsonObject.toString());
                                try {
                                    FBModel model = new Gson().fromJson(jsonObject.toString(), FBModel.class);
                                    mAge = model.getAge();
                                    mGender = model.getGender();
                                    // Sign-up needs both email and name, and either being null or
                                    // empty ends the login as a failure. mAge and mGender have
                                    // already been set by this point.
                                    if (model.getEmail() == null || model.getEmail().isEmpty() || model.getName() == null || model.getName().isEmpty()) {
                                        sendFailure();
                                    } else {

                                        // The Facebook email and name are stored now; saveUser
                                        // later overwrites them with the server's values.
                                        Preferences.SaveUserEmail(SocialLoginActivity.this, model.getEmail());
                                        Preferences.SaveUserName(SocialLoginActivity.this, model.getName());
                                        CleverTapUtils.PushFbUser(SocialLoginActivity.this, response);
                                        // The server sign-up receives the token string together
                                        // with the profile fields, passed as FBModel reports them.
                                        sendFbDetails(model.getEmail(), model.getName(), model.getId(), loginResult.getAccessToken().getToken(), model.getAge(), model.getGender(), model.getBirthday());
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                    sendFailure();
                                }
                            }
                        }
                    });

                    Bundle parameters = new Bundle();
                    // Only these fields are requested, so FBModel is filled from this set.
                    parameters.putString("fields", "email,first_name,id,age_range,gender,birthday");
                    request.setParameters(parameters);
                    // executeAsync returns at once, and onCompleted runs when the reply arrives.
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, e.getMessage());
                sendFailure();
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    private void sendFbDetails(String email, String name, String id, String token, int age, String gender, String birthday) {
        // The profile picture address is built from the Facebook user id, requesting the large
        // size.
        User.SignUpWithFacebook(name, email, "https://graph.facebook.com/" + id + "/picture?type=large", token, age, gender, birthday, new ModelListener<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null) {
                    saveUser(user);
                    // phoneAdded is true only for a non-null, non-empty mobile number.
                    // isMobileNumberValid is reported separately, so a number can be added but not
                    // verified.
                    boolean phoneAdded = user.getMobileNumber() != null &&
                            !user.getMobileNumber().isEmpty();
                    // The invite dialog is requested just before sendSuccess finishes the
                    // activity.
                    appInvite();
                    sendSuccess(user.isMobileNumberValid(), phoneAdded);
                } else {
                    sendFailure();
                }
            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, error.getMessage());
                sendFailure();
            }
        });
    }

    private void appInvite() {
        // The dialog is shown only when the Facebook SDK says it can be displayed; otherwise
        // nothing happens.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .setPreviewImageUrl("https://images.example/fb-invite-friends.jpg")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void sendGPlusDetails(String email, String name, String image, String gender, int age) {
        // Same flow as sendFbDetails, minus the app invite.
        User.SignUpWithGplus(name, email, image, gender, age, new ModelListener<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null) {
                    saveUser(user);
                    boolean phoneAdded = user.getMobileNumber() != null &&
                            !user.getMobileNumber().isEmpty();
                    sendSuccess(user.isMobileNumberValid(), phoneAdded);
                } else {
                    sendFailure();
                }
            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, error.getMessage());
                sendFailure();
            }
        });
    }

    /**
     * Finishes with RESULT_OK, result set to LOGIN_SUCCESS, and the mobile_verified and
     * mobile_added flags taken from the server's user.
     */
    private void sendSuccess(boolean isValid, boolean phoneAdded) {
        mProgressDialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("mobile_verified", isValid);
        intent.putExtra("mobile_added", phoneAdded);
        intent.putExtra("result", LOGIN_SUCCESS);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies the server's user record into Preferences, then sends analytics, so pushAnalytics
     * always runs after the stored values are updated.
     */
    private void saveUser(User user) {
        Preferences.SaveUserName(SocialLoginActivity.this, user.getName());
        Preferences.SaveUserPicUrl(SocialLoginActivity.this, user.getProfilePicUrl());
        Preferences.SaveUserEmail(SocialLoginActivity.this, user.getEmailAddress());
        Preferences.SaveUserMobile(SocialLoginActivity.this, user.getMobileNumber());
        Preferences.SaveUserId(SocialLoginActivity.this, user.getId());
        Preferences.SaveSyvavoRupees(SocialLoginActivity.this, user.getSyvavoRupees());
        Preferences.SaveAuthKey(SocialLoginActivity.this, user.getAuthKey());
        Preferences.SaveMobileVerified(SocialLoginActivity.this, user.isMobileNumberValid());
        Preferences.SaveReferralCode(SocialLoginActivity.this, user.getReferralCode());
        pushAnalytics();
    }

    /**
     * Pushes the user to CleverTap, adds mGender and mAge to the profile map from GetUser, and
     * sends that map with the login event. Every network other than FACEBOOK is logged as
     * "google_plus_login".
     */
    private void pushAnalytics() {
        CleverTapUtils.PushUser(this);
        Map<String, Object> profile = CleverTapUtils.GetUser(this);
        profile.put("gender", mGender);
        profile.put("age", mAge);

        if (mSocialNetwork == FACEBOOK) {
            CleverTapUtils.PushEvent(this, "facebook_login", profile);
        } else {
            CleverTapUtils.PushEvent(this, "google_plus_login", profile);
        }
    }

    /**
     * Failure also finishes with RESULT_OK; only result set to LOGIN_FAILURE marks it.
     */
    private void sendFailure() {
        Intent intent = new Intent();
        intent.putExtra("result", LOGIN_FAILURE);
        setResult(RESULT_OK, intent);
        mProgressDialog.dismiss();
        finish();
    }

    @Override
    public void onConnected(final Bundle bundle) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "connected");
                // A null current person means no profile can be read, which ends the login as a
                // failure.
                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    String personName = currentPerson.getDisplayName();

                    Person.Image image = currentPerson.getImage();
                    String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

                    // For example, an age range with minimum 21 gives mAge 21, and no age range
                    // gives 0.
                    mAge = currentPerson.getAgeRange() != null ? currentPerson.getAgeRange().getMin() : 0;
                    // Any gender other than MALE, including an unset one, is recorded as "female".
                    mGender = currentPerson.getGender() == Person.Gender.MALE ? "male" : "female";

                    sendGPlusDetails(email, personName, image.getUrl(), mGender, mAge);
                    CleverTapUtils.PushGPlusUser(SocialLoginActivity.this, currentPerson);
                } else {
                    sendFailure();
                }
            }
        });


    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection suspended");
        // A suspended connection is restarted at once, and onConnected runs again once it
        // succeeds.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Connection failed => " + result.toString());
                // With no resolution, the Play services error dialog is shown and the activity
                // stays open. With one, a single resolution activity is started under RC_SIGN_IN.
                if (!result.hasResolution()) {
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), SocialLoginActivity.this, 0).show();
                } else {
                    Log.d(TAG, "In google api connect and finding resolution");
                    if (!mIntentInProgress.get()) {
                        if (result.hasResolution()) {
                            try {
                                mIntentInProgress.set(true);
                                result.startResolutionForResult(SocialLoginActivity.this, RC_SIGN_IN);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e(TAG, "Error", e);
                                mIntentInProgress.set(false);
                                Toast.makeText(SocialLoginActivity.this, "Error connecting to Google", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Results go first to Facebook's CallbackManager, which exists only on the Facebook path.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, responseCode, intent);
        }

        if (mSocialNetwork == GOOGLE_PLUS) {

            if (requestCode == RC_SIGN_IN) {
                Log.d(TAG, "Activity result happened " + responseCode);
                mIntentInProgress.set(false);

                // Cancelling the resolution closes the activity without setting a result, so the
                // caller receives RESULT_CANCELED.
                if (responseCode == RESULT_CANCELED) {
                    mProgressDialog.dismiss();
                    finish();
                } else {
                    // Otherwise the client connects again unless a connection is already under
                    // way, and success then arrives in onConnected.
                    if (!mGoogleApiClient.isConnecting()) {
                        Log.d(TAG, "Google API client is connecting again");
                        mGoogleApiClient.connect();
                    }
                    mProgressDialog.dismiss();
                }
            }
        }

    }
}
