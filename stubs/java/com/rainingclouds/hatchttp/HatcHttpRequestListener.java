// Stand-in for the HatcHttp client library (com.rainingclouds.hatchttp): listener for a text response.
package com.rainingclouds.hatchttp;

public interface HatcHttpRequestListener {
    void onComplete(int statusCode, String content);

    void onException(Throwable throwable);
}
