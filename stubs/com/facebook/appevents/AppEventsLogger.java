// Stand-in for the Facebook SDK's app events logger: app activations are reported nowhere.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(final Context context, final String applicationId) {
    }
}
