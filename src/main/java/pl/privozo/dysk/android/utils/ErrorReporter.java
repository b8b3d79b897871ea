package pl.privozo.dysk.android.utils;

import android.util.Log;

/**
 * Non-fatal errors, with optional details. They are logged; this never throws.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(final Throwable th) {
        report(th, null);
    }

    public static void report(final Throwable th, final String details) {
        Log.w(TAG, details == null ? "" : details, th);
    }
}
