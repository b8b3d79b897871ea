/*
 * Holds the site configuration that Gson fills from JSON by field name, stamped with its creation
 * time so it can expire. parse never throws for bad input: null, empty or unparsable text yields a
 * blank config, which isValid rejects because its required strings are empty.
 */
package com.gartabex.tracker;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class SiteConfig {
    private long fetchedAtMillis = System.currentTimeMillis();

    boolean enabled;
    String endpointUrl;
    String trackerName;
    String publisher;
    String sdkName;
    String appName;
    SendFlags features;
    private int maxAgeHours;

    public final boolean isExpired() {
        long now = System.currentTimeMillis();
        // Clamps the lifetime to 1 to 99 hours: a missing or zero maxAgeHours means 1 hour, and
        // 200 means 99.
        int ageHours = Math.min(Math.max(maxAgeHours, 1), 99);
        return now > fetchedAtMillis + TimeUnit.HOURS.toMillis(ageHours);
    }

    SiteConfig() {
    }

    static SiteConfig parse(String json) {
        SiteConfig siteConfig;
        if (json == null || json.isEmpty()) {
            siteConfig = new SiteConfig();
            return siteConfig;
        }
        try {
            siteConfig = new Gson().fromJson(json, SiteConfig.class);
            return siteConfig;
        } catch (RuntimeException e) {
            Log.e("SiteTracker", "Could not parse configuration", e);
            siteConfig = new SiteConfig();
            return siteConfig;
        }
    }

    final boolean isValid() {
        return !TextUtils.isEmpty(this.trackerName) && !TextUtils.isEmpty(this.publisher) && !TextUtils.isEmpty(this.sdkName) && !TextUtils.isEmpty(this.endpointUrl);
    }
}
