// Stand-in for the license library's PreferenceObfuscator: string preferences stored through a reversible Obfuscator.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceObfuscator {
    public final SharedPreferences mPreferences;
    public final Obfuscator mObfuscator;
    public SharedPreferences.Editor mEditor;

    public PreferenceObfuscator(SharedPreferences preferences, Context context) {
        mPreferences = preferences;
        mObfuscator = new Obfuscator(context.getPackageName());
        mEditor = null;
    }

    /** The stored value decoded, or def when it is missing or does not belong to this key. */
    public String getString(String key, String def) {
        String stored = mPreferences.getString(key, null);
        if (stored == null) {
            return def;
        }
        try {
            return mObfuscator.unobfuscate(stored, key);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
