/*
 * Starts a Paytm payment: the order's fields go into a string map keyed by Paytm's parameter
 * names, and the production PG service is initialised with that order and launched. The outcome
 * reaches the caller's callback.
 */
package com.syvavo.android.payment.paytm;

import android.content.Context;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Locale;

/**
 * Paytm wallet payments through the Paytm PG SDK; the callback hears the outcome.
 */
public class Paytm {

    public static void startTransaction(Context context, String userId, String email, String mobile, String orderId,
                                        String merchant, float amount, PaytmPaymentTransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MID", merchant);
        params.put("ORDER_ID", orderId);
        params.put("CUST_ID", userId);
        params.put("EMAIL", email);
        params.put("MOBILE_NO", mobile);
        // Locale.US keeps the decimal dot on any device locale, so 250.5f is sent as "250.50".
        params.put("TXN_AMOUNT", String.format(Locale.US, "%.2f", amount));
        // Always uses the production environment. initialize must come before
        // startPaymentTransaction, since the order is bound to the service there.
        PaytmPGService service = PaytmPGService.getProductionService();
        service.initialize(new PaytmOrder(params));
        service.startPaymentTransaction(context, callback);
    }
}
