// Stand-in for the MobiKwik/Zaakpay payment SDK (com.mobikwik.sdk): the outcome of a payment.
package com.mobikwik.sdk.lib;

import java.io.Serializable;

public class MKTransactionResponse implements Serializable {
    public String statusCode;
    public String statusMessage;
}
