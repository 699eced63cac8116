// Stand-in for the Paytm payment SDK (com.paytm.pgsdk): no gateway here, so every payment fails, through the callback.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private PaytmOrder mOrder;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order) {
        mOrder = order;
    }

    public void startPaymentTransaction(Context context, final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("ORDERID", mOrder.getRequestParamMap().get("ORDER_ID"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "The payment gateway is not available.");
        // Reports failure on the main thread instead of opening the SDK's Paytm payment screen.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onTransactionFailure(response.getString("RESPMSG"), response));
    }
}
