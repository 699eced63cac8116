// Stand-in for the HatcHttp client library (com.rainingclouds.hatchttp): the request timed out.
package com.rainingclouds.hatchttp.exception;

import java.net.SocketTimeoutException;

public class TimeoutError extends SocketTimeoutException {
    public TimeoutError(Throwable cause) {
        super(String.valueOf(cause.getMessage()));
        initCause(cause);
    }
}
