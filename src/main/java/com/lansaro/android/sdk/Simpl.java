package com.lansaro.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lansaro.android.sdk.view.fragment.SimplWebViewActivity;

import java.util.HashMap;

/**
 * The SDK's entry point: user approval checks and transaction authorization.
 */
public final class Simpl {
    /** Setting (Java system property) that points the SDK at another approvals server. */
    public static final String API_BASE_PROPERTY = "lansaro.api.base";
    private static final String DEFAULT_APPROVALS_API_BASE = "https://approvals-api.lansaro.example/";

    private static Simpl sInstance;

    Context mContext;
    SimplSession mSimplSession = new SimplSession();
    private String mMerchantId;
    private SimplAuthorizeTransactionListener mGlobalListener;

    private Simpl() {
    }

    public static synchronized Simpl getInstance() {
        if (sInstance == null) {
            sInstance = new Simpl();
        }
        return sInstance;
    }

    /**
     * Gives the SDK a context (location and device details go with approval requests) and sends
     * stored error reports; without it approvals are asked for without them.
     */
    public static void init(Context context) {
        getInstance().mContext = context.getApplicationContext();
        new ExceptionFlushTask().execute();
    }

    public SimplSession getSession() {
        return mSimplSession;
    }

    /** The listener of the authorization in progress. */
    public SimplAuthorizeTransactionListener getGlobalListener() {
        return mGlobalListener;
    }

    /** Phone numbers are sent as given. */
    boolean isUsingHashedPhoneNumber() {
        return false;
    }

    /** Always ends with "/", as the request paths are appended to it. */
    String getApprovalsApiBaseUrl() {
        String base = System.getProperty(API_BASE_PROPERTY, DEFAULT_APPROVALS_API_BASE);
        return base.endsWith("/") ? base : base + "/";
    }

    public SimplUserApprovalRequest isUserApproved(SimplUser user, String merchantId) {
        return new SimplUserApprovalRequest(mContext, user, merchantId);
    }

    /**
     * Asks for the user's approval, then opens the authorization page; the listener hears the
     * token or the error.
     */
    public void authorizeTransaction(Context context, SimplTransaction transaction, String merchantId,
                                     SimplAuthorizeTransactionListener listener) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        mMerchantId = merchantId;
        mGlobalListener = listener;
        new ApprovalApi().requestApproval(transaction.getUser(), merchantId, null,
                new UserApprovalForwarder(this, new ApprovalWebViewStarter(this, transaction, context), transaction.getUser()));
    }

    void startWebView(Context context, boolean isFirstTransaction, SimplTransaction transaction) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", transaction.getUser().getEmailAddress());
        params.put("phone_number", transaction.getUser().getPhoneNumber());
        params.put("merchant_id", mMerchantId);
        params.put("amount_in_paise", String.valueOf(transaction.getAmountInPaise()));
        params.put("first_transaction", String.valueOf(isFirstTransaction));
        try {
            Intent intent = new Intent(context, SimplWebViewActivity.class).putExtra(SimplWebViewActivity.EXTRA_URL,
                    getApprovalsApiBaseUrl() + "simpl_buy/authorize?" + ApprovalApi.buildQueryString(params));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            SimplAirbrakeNotifier.notify(e);
            mGlobalListener.onError(e);
        }
    }

    /** Forgets the signed-out user's approval. */
    public void destroy() {
        mSimplSession = new SimplSession();
    }
}
