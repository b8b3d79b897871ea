package pl.privozo.dysk.android.utils;

import android.util.Log;

/**
 * Usage events (category, action, optional value). They are logged; this never throws.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackEvent(final String category, final String action) {
        Log.i(TAG, category + "/" + action);
    }

    public static void trackEvent(final String category, final String action, final long value) {
        Log.i(TAG, category + "/" + action + "=" + value);
    }
}
