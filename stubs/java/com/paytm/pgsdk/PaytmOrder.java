// Stand-in for the Paytm payment SDK (com.paytm.pgsdk): the order's request parameters.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    private final Map<String, String> mParams;

    public PaytmOrder(HashMap<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getRequestParamMap() {
        return mParams;
    }
}
