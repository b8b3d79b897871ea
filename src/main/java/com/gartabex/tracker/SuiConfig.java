/*
 * Represents the SUI record, parsed from JSON by Gson and cached in the "SUI.prefs" shared
 * preferences. resolve falls back to the cached JSON when given an empty string, keeps a record
 * only while isValid holds, and writes valid JSON back to preferences. Every other outcome yields
 * a blank, invalid instance.
 */
package com.gartabex.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

class SuiConfig {
    private String userId;
    private int expiryEpochSeconds;

    String suiJson;

    static SuiConfig resolve(Context context, String json) {
        SuiConfig resolved;
        if (json.isEmpty()) {
            json = context.getSharedPreferences("SUI.prefs", 0).getString("suiJson", "");
            if (json.isEmpty()) {
                return new SuiConfig();
            }
        }
        resolved = parse(json);
        if (resolved.isValid()) {
            // Storing the raw JSON lets the next load restore it, and suiJson keeps the same text
            // for the "cu" form field.
            context.getSharedPreferences("SUI.prefs", 0).edit().putString("suiJson", json).commit();
            resolved.suiJson = json;
        } else {
            resolved = new SuiConfig();
        }
        return resolved;
    }

    final boolean isValid() {
        // Requires a non-empty userId and an expiry, in epoch seconds, that has not passed; a
        // blank instance has expiry 0 and so is invalid.
        return System.currentTimeMillis() / 1000L <= this.expiryEpochSeconds && !TextUtils.isEmpty(this.userId);
    }

    private SuiConfig() {
    }

    static SuiConfig load(Context context) {
        return resolve(context, "");
    }

    private static SuiConfig parse(String json) {
        SuiConfig suiConfig;
        if (json == null || json.isEmpty()) {
            suiConfig = new SuiConfig();
            return suiConfig;
        }
        try {
            suiConfig = new Gson().fromJson(json, SuiConfig.class);
            return suiConfig;
        } catch (JsonSyntaxException e) {
            Log.e("StreamAgent", "Could not parse SUI", e);
            suiConfig = new SuiConfig();
            return suiConfig;
        }
    }
}
