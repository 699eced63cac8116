/*
 * Turns a map of request parameters into a URL query string, and hands deprecated approval
 * requests to a shared executor as an ApprovalRequestTask, which makes the network call and
 * reports to the listener.
 */
package com.lansaro.android.sdk;

import com.lansaro.android.sdk.executor.Executor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ApprovalApi {

    /**
     * Entries whose key or value is null or empty are dropped, and the rest are UTF-8 form-encoded
     * and joined with "&" in HashMap iteration order, which is unspecified; so {"email":"a
     * b@x","merchant_id":""} gives "email=a+b%40x".
     */
    static String buildQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {

        boolean first = true;
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ((entry.getValue() != null) && (entry.getKey() != null) && (entry.getKey().length() != 0) && (entry.getValue().length() != 0)) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return result.toString();
    }

    @Deprecated
    final void requestApproval(SimplUser user, String merchantId, ArrayList<SimplParam> params,
                               SimplUserApprovalListener listener) {

        Executor.get().execute(new ApprovalRequestTask(this, user, merchantId, params, listener));
    }
}
