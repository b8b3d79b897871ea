// Stand-in for the Play-services advertising-id info: the id (a) and the limit-ad-tracking flag (b).
package com.google.android.gms.ads.a;

public final class b_2 {
    public final String a;
    public final boolean b;

    public b_2(String id, boolean limitAdTracking) {
        this.a = id;
        this.b = limitAdTracking;
    }
}
