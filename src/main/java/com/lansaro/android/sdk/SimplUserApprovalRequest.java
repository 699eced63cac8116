/*
 * Holds the state of one approval check across its asynchronous steps. execute stores the listener
 * and asks LocationTracker for a fix through a UserLocationListener that holds this request;
 * addDeviceInfo and makeApiCall are the later steps, and mSimplParams collects the extra
 * parameters sent with the approval call.
 */
package com.lansaro.android.sdk;

import android.content.Context;

import com.lansaro.android.sdk.tracker.DeviceTracker;
import com.lansaro.android.sdk.tracker.LocationTracker;

import java.util.ArrayList;

/**
 * One approval check: location, then device details, then the call; the listener hears the
 * result on the SDK's executor thread.
 */
public final class SimplUserApprovalRequest {
    final Context mContext;
    final SimplUser mUser;
    final String mMerchantId;
    final ArrayList<SimplParam> mSimplParams = new ArrayList<>();
    SimplUserApprovalListener mSimplUserApprovalListener;
    SimplUserApprovalListenerV2 mSimplUserApprovalListenerV2;

    SimplUserApprovalRequest(Context context, SimplUser user, String merchantId) {
        mContext = context;
        mUser = user;
        mMerchantId = merchantId;
    }

    public void execute(SimplUserApprovalListener listener) {
        mSimplUserApprovalListener = listener;
        // A null mContext, as when Simpl.init was never called, makes the tracker report that
        // location is not available straight away.
        LocationTracker.getLocation(mContext, new UserLocationListener(this));
    }

    void addDeviceInfo() {
        // DeviceTracker calls back on this same thread before returning, with a null IMEI when the
        // context is null or access is refused.
        DeviceTracker.getDeviceInfo(mContext, new DeviceInfoListener(this));
    }

    void makeApiCall() {
        new ApprovalApi().requestApproval(mUser, mMerchantId, mSimplParams, new UserApprovalListenerAdapter(this));
    }

    void makeApiCallV2() {
        final UserApprovalListenerV2Adapter adapter = new UserApprovalListenerV2Adapter(this);
        // The V2 adapter is wrapped in a plain listener because requestApproval takes a
        // SimplUserApprovalListener.
        new ApprovalApi().requestApproval(mUser, mMerchantId, mSimplParams, new SimplUserApprovalListener() {
            @Override
            public void onSuccess(boolean isUserApproved, boolean isFirstTransaction) {
                // The approval reply carries no redirect url.
                adapter.onSuccess(isUserApproved, null, isFirstTransaction);
            }

            @Override
            public void onError(Throwable throwable) {
                adapter.onError(throwable);
            }
        });
    }
}
