/*
 * Records SDK errors: notify queues an ExceptionWriteTask that appends the stack trace and any
 * extra map to simpl_exceptions.log in the cache directory of the context held by Simpl, and
 * flushExceptions logs the whole file at error level and then deletes it. Both disk methods are
 * synchronized on the class, so a flush and a write cannot interleave. Before Simpl has a context,
 * each report goes straight to the log.
 */
package com.lansaro.android.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;
import java.util.Map;

/**
 * Keeps the SDK's error reports in a file under the app's cache and hands them to the log when
 * flushed; no report leaves the device.
 */
public final class SimplAirbrakeNotifier {
    private static final String TAG = "##SimplAirbrake##";

    private SimplAirbrakeNotifier() {
    }

    public static void notify(Throwable throwable) {
        notify(throwable, null);
    }

    public static void notify(Throwable throwable, Map<String, String> extraInfo) {
        new ExceptionWriteTask(throwable, extraInfo).execute();
    }

    /**
     * Null until Simpl has a context, set by init or by authorizeTransaction.
     */
    private static File reportFile() {
        Context context = Simpl.getInstance().mContext;
        return context == null ? null : new File(context.getCacheDir(), "simpl_exceptions.log");
    }

    static synchronized void writeExceptionToDisk(Throwable throwable, Map extraInfo) {
        File file = reportFile();
        // The extra map is added with its toString, and each report ends in a newline, so a flush
        // shows the reports one after another.
        String report = Log.getStackTraceString(throwable) + (extraInfo == null ? "" : extraInfo.toString()) + "\n";
        if (file == null) {
            Log.e(TAG, report);
            return;
        }
        // Opened in append mode, so earlier unflushed reports are kept.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(report);
        } catch (Exception e) {
            Log.e(TAG, "Could not store exception", e);
        }
    }

    static synchronized void flushExceptions() {
        File file = reportFile();
        if (file == null || !file.exists()) {
            return;
        }
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one token; an empty file makes next throw, which the catch below logs.
            Log.e(TAG, scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e(TAG, "Could not read exceptions", e);
        }
        // Deleted even when reading failed, so an unreadable file is not tried again.
        file.delete();
    }
}
