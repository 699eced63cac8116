/*
 * Wraps the Simpl pay-later SDK's user approval check and transaction authorization. Each SDK
 * callback is re-posted to the main looper before the caller's listener runs, so callers can touch
 * views directly. Both calls send the same merchant id. destroy releases the SDK singleton, and
 * the comment on it places that at sign-out.
 */
package com.syvavo.android.payment.Simpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansaro.android.sdk.Simpl;
import com.lansaro.android.sdk.SimplAuthorizeTransactionListener;
import com.lansaro.android.sdk.SimplTransaction;
import com.lansaro.android.sdk.SimplTransactionAuthorization;
import com.lansaro.android.sdk.SimplUser;
import com.lansaro.android.sdk.SimplUserApprovalListener;
import com.syvavo.android.utils.Preferences;

/**
 * Pay later through the Simpl SDK. Listeners are called on the main thread.
 */
public class SimplUtils {
    /**
     * Identifies this app to the Simpl SDK on both the approval and the authorization call.
     */
    private static final String MERCHANT_ID = "syvavo";

    public static void isUserApproved(String email, String mobile, final SimplUserApprovalListener listener) {
        // The caller supplies email and mobile here. authorizeTransaction instead reads them from
        // Preferences, so the two calls can use different identities if the stored ones differ.
        Simpl.getInstance().isUserApproved(new SimplUser(email, mobile), MERCHANT_ID).execute(new SimplUserApprovalListener() {
            @Override
            public void onSuccess(final boolean isUserApproved, final boolean isFirstTransaction) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(isUserApproved, isFirstTransaction);
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(throwable);
                    }
                });
            }
        });
    }

    public static void authorizeTransaction(Context context, long amountInPaise, final SimplAuthorizeTransactionListener listener) {
        // The user is built from the email and mobile saved in Preferences, so they must already
        // be stored before authorizing.
        SimplUser user = new SimplUser(Preferences.GetEmailAddress(context), Preferences.GetMobileNumber(context));
        // The amount is passed through as a long in paise, the hundredth of a rupee; for example,
        // 379.50 rupees is 37950.
        Simpl.getInstance().authorizeTransaction(context, new SimplTransaction(user, amountInPaise), MERCHANT_ID, new SimplAuthorizeTransactionListener() {
            @Override
            public void onSuccess(final SimplTransactionAuthorization transactionAuthorization) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(transactionAuthorization);
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Posts instead of calling inline. Even on the main thread the listener runs later in the
     * looper queue, never inside the SDK callback.
     */
    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Called on sign-out. */
    public static void destroy() {
        Simpl.getInstance().destroy();
    }
}
