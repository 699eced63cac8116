// Stand-in for the HatcHttp client library (com.rainingclouds.hatchttp): the host could not be reached.
package com.rainingclouds.hatchttp.exception;

import java.io.IOException;

public class NoConnectionError extends IOException {
    public NoConnectionError(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
