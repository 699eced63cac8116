// Stand-in for the HatcHttp client library (com.rainingclouds.hatchttp): listener for a JSON response.
package com.rainingclouds.hatchttp;

import org.json.JSONObject;

public interface HatcHttpJSONListener {
    void onComplete(int statusCode, JSONObject json);

    void onException(Throwable throwable);
}
