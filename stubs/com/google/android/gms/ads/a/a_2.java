// Stand-in for the Play-services advertising-id client: no ad service here, so it reports no id with ad tracking limited.
package com.google.android.gms.ads.a;

import android.content.Context;

import java.io.IOException;

public final class a_2 {
    private a_2() {
    }

    public static b_2 a(Context context) throws IOException, com.google.android.gms.common.GooglePlayServicesNotAvailableException, com.google.android.gms.common.GooglePlayServicesRepairableException {
        return new b_2("", true);
    }
}
