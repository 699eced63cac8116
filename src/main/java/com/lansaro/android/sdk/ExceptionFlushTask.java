/*
 * Runs SimplAirbrakeNotifier.flushExceptions off the main thread in AsyncTask's background method.
 */
package com.lansaro.android.sdk;

import android.os.AsyncTask;

final class ExceptionFlushTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] objects) {
        SimplAirbrakeNotifier.flushExceptions();
        return null;
    }
}
