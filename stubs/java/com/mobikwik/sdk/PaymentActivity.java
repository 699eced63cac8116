// Stand-in for the MobiKwik/Zaakpay payment SDK (com.mobikwik.sdk): no gateway here, so every payment comes back not paid.
package com.mobikwik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mobikwik.sdk.lib.MKTransactionResponse;

public class PaymentActivity extends Activity {
    public static final String EXTRA_TRANSACTION_CONFIG = "MK_EXT_TXN_CONFIG";
    public static final String EXTRA_TRANSACTION = "MK_EXT_TXN";
    public static final String EXTRA_TRANSACTION_RESPONSE = "MK_EXT_TXN_RESP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once with a failed response instead of showing the SDK's payment screens.
        MKTransactionResponse response = new MKTransactionResponse();
        response.statusCode = "1";
        response.statusMessage = "Payment failed: the payment gateway is not available.";
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_TRANSACTION_RESPONSE, response));
        finish();
    }
}
