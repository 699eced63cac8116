// Stand-in for the MobiKwik/Zaakpay payment SDK (com.mobikwik.sdk): the merchant's settings for a payment.
package com.mobikwik.sdk.lib;

import java.io.Serializable;

public class TransactionConfiguration implements Serializable {
    private String mMerchantName;
    private String mMbkId;
    private String mChecksumUrl;
    private String mPgResponseUrl;
    private boolean mWalletOnly;

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public void setMbkId(String mbkId) {
        mMbkId = mbkId;
    }

    public void setChecksumUrl(String checksumUrl) {
        mChecksumUrl = checksumUrl;
    }

    public void setPgResponseUrl(String pgResponseUrl) {
        mPgResponseUrl = pgResponseUrl;
    }

    public void setWalletOnly(boolean walletOnly) {
        mWalletOnly = walletOnly;
    }
}
