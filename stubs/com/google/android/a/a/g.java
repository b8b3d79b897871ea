// Stand-in for the license library's PreferenceObfuscator: string preferences stored through a reversible Obfuscator.
package com.google.android.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class g {
    public final SharedPreferences a;
    public final Obfuscator b;
    public SharedPreferences.Editor c;

    public g(SharedPreferences preferences, Context context) {
        a = preferences;
        b = new Obfuscator(context.getPackageName());
        c = null;
    }

    /** getString: the stored value decoded, or def when it is missing or does not belong to this key. */
    public String a(String key, String def) {
        String stored = a.getString(key, null);
        if (stored == null) {
            return def;
        }
        try {
            return b.b(stored, key);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
