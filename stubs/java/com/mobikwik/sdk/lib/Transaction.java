// Stand-in for the MobiKwik/Zaakpay payment SDK (com.mobikwik.sdk): one payment request.
package com.mobikwik.sdk.lib;

import java.io.Serializable;

public class Transaction implements Serializable {
    private final User mUser;
    private final String mOrderId;
    private final String mAmount;
    private final PaymentInstrumentType mType;

    private Transaction(User user, String orderId, String amount, PaymentInstrumentType type) {
        mUser = user;
        mOrderId = orderId;
        mAmount = amount;
        mType = type;
    }

    public static Transaction newTransaction(User user, String orderId, String amount, PaymentInstrumentType type) {
        return new Transaction(user, orderId, amount, type);
    }
}
