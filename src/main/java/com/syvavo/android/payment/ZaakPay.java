/*
 * Builds the MobiKwik SDK's payment screen launch: a TransactionConfiguration naming the merchant
 * and its checksum and response URLs, and a Transaction for one payment instrument. Callers pick a
 * config builder and a Transaction factory, then pass both to GetIntent. The four factories share
 * newTransaction and differ only in the instrument type.
 */
package com.syvavo.android.payment;

import android.content.Context;
import android.content.Intent;

import com.mobikwik.sdk.PaymentActivity;
import com.mobikwik.sdk.lib.PaymentInstrumentType;
import com.mobikwik.sdk.lib.Transaction;
import com.mobikwik.sdk.lib.TransactionConfiguration;
import com.mobikwik.sdk.lib.User;

import java.util.Locale;

/**
 * Card, netbanking and MobiKwik wallet payments through the MobiKwik (Zaakpay) SDK. The result
 * comes back to onActivityResult as an MKTransactionResponse under "MK_EXT_TXN_RESP".
 */
public class ZaakPay {

    /**
     * Both extras must be set; PaymentActivity reads the config and the transaction from these
     * SDK-defined keys. The caller starts the returned intent for a result.
     */
    public static Intent GetIntent(Context context, TransactionConfiguration config, Transaction transaction) {
        return new Intent(context, PaymentActivity.class)
                .putExtra(PaymentActivity.EXTRA_TRANSACTION_CONFIG, config)
                .putExtra(PaymentActivity.EXTRA_TRANSACTION, transaction);
    }

    /**
     * Sets merchant name, MobiKwik id, checksum URL and payment-gateway response URL on a fresh
     * config. Nothing else is configured.
     */
    public static TransactionConfiguration getTransactionConfig(String merchantName, String mbkId, String checksumUrl, String responseUrl) {
        TransactionConfiguration config = new TransactionConfiguration();
        config.setMerchantName(merchantName);
        config.setMbkId(mbkId);
        config.setChecksumUrl(checksumUrl);
        config.setPgResponseUrl(responseUrl);
        return config;
    }

    /**
     * Same config as getTransactionConfig, with wallet-only mode switched on. It pairs with
     * WalletTransaction.
     */
    public static TransactionConfiguration getWalletTransactionConfig(String merchantName, String mbkId, String checksumUrl, String responseUrl) {
        TransactionConfiguration config = getTransactionConfig(merchantName, mbkId, checksumUrl, responseUrl);
        config.setWalletOnly(true);
        return config;
    }

    /**
     * Each factory differs only in the PaymentInstrumentType it passes to newTransaction.
     */
    public static Transaction DebitcardTransaction(String email, String mobile, String orderId, float amount) {
        return newTransaction(email, mobile, orderId, amount, PaymentInstrumentType.DEBIT_CARD);
    }

    public static Transaction CreditCardTransaction(String email, String mobile, String orderId, float amount) {
        return newTransaction(email, mobile, orderId, amount, PaymentInstrumentType.CREDIT_CARD);
    }

    public static Transaction NetbankingTransaction(String email, String mobile, String orderId, float amount) {
        return newTransaction(email, mobile, orderId, amount, PaymentInstrumentType.NETBANKING);
    }

    public static Transaction WalletTransaction(String email, String mobile, String orderId, float amount) {
        return newTransaction(email, mobile, orderId, amount, PaymentInstrumentType.MK_WALLET);
    }

    // Amounts go to the gateway in rupees with two decimals, e.g. "379.50".
    private static Transaction newTransaction(String email, String mobile, String orderId, float amount, PaymentInstrumentType type) {
        // Locale.US forces a dot as the decimal separator whatever the device locale. Rounding is
        // half-up on the float, so 99.999f becomes "100.00".
        return Transaction.newTransaction(new User(email, mobile), orderId, String.format(Locale.US, "%.2f", amount), type);
    }
}
