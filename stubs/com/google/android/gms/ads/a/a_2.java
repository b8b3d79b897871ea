// Stand-in for the Play-services advertising-id client: no ad service here, so it reports no id with ad tracking limited.
package com.google.android.gms.ads.a;

import android.content.Context;

import java.io.IOException;

public final class a_2 {
    private a_2() {
    }

    public static b_2 a(Context context) throws IOException, com.google.android.gms.common.b_2, com.google.android.gms.common.c_2 {
        return new b_2("", true);
    }
}
