/*
 * Background task that first writes one throwable and its extra info to disk through
 * SimplAirbrakeNotifier, then flushes the stored exceptions, in that order, in the same background
 * call.
 */
package com.lansaro.android.sdk;

import android.os.AsyncTask;

import java.util.Map;

final class ExceptionWriteTask extends AsyncTask {
    final Throwable throwable;
    final Map extraInfo;

    ExceptionWriteTask(Throwable throwable, Map extraInfo) {
        this.throwable = throwable;
        this.extraInfo = extraInfo;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        SimplAirbrakeNotifier.writeExceptionToDisk(throwable, extraInfo);
        SimplAirbrakeNotifier.flushExceptions();
        return null;
    }
}
