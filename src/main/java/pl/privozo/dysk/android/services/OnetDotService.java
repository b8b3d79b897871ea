package pl.privozo.dysk.android.services;

/**
 * Keeps whether a screen of the app is in the foreground. LoginActivity is no BaseActivity, so it
 * sets the flag too.
 */
public final class OnetDotService {
    private static volatile boolean appInForeground;

    private OnetDotService() {
    }

    public static void setAppInForeground(final boolean inForeground) {
        appInForeground = inForeground;
    }
}
