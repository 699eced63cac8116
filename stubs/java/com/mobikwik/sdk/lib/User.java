// Stand-in for the MobiKwik/Zaakpay payment SDK (com.mobikwik.sdk): the payer.
package com.mobikwik.sdk.lib;

import java.io.Serializable;

public class User implements Serializable {
    private final String mEmail;
    private final String mMobile;

    public User(String email, String mobile) {
        mEmail = email;
        mMobile = mobile;
    }
}
