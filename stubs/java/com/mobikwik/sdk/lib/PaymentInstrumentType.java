// Stand-in for the MobiKwik/Zaakpay payment SDK (com.mobikwik.sdk): how the payer pays.
package com.mobikwik.sdk.lib;

public enum PaymentInstrumentType {
    DEBIT_CARD, CREDIT_CARD, NETBANKING, MK_WALLET
}
