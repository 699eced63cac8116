package com.lansaro.android.sdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads; network calls run here, never on the main thread.
 */
public final class Executor {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private Executor() {
    }

    public static ExecutorService get() {
        return sExecutor;
    }
}
