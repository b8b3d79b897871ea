// Stand-in for Google Analytics HitBuilders.ScreenViewBuilder: builds the parameters of a screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class l {
    private final Map<String, String> params = new HashMap<String, String>();

    public l() {
        params.put("&t", "screenview");
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<String, String>(params);
    }
}
