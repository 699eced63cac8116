/*
 * Callback pair: onSuccess receives the loaded result, onError the failure.
 */
package com.syvavo.android.utils;

public interface ModelListener<T> {
    void onSuccess(T model);
    void onError(Throwable error);
}
