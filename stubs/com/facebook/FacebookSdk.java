// Stand-in for the Facebook SDK's entry class: initialising it does nothing and talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(final Context context) {
    }
}
