/*
 * Serves as the public entry point: event strings wait in a thread-safe queue until a valid,
 * enabled site configuration allows sending them. Construction loads any stored SUI and calls
 * refresh, whose fetch tasks report back through applyConfig and the volatile suiConfig field, and
 * applyConfig then calls flushEvents.
 */
package com.gartabex.tracker;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SiteTracker {
    public final Queue<String> eventQueue;
    public SiteConfig config;
    volatile SuiConfig suiConfig;
    private Context appContext;
    private final String mediaId;
    private TrackerParams params;
    private final String suiUrl;

    public SiteTracker(Context context, String mediaId) {
        this(context, mediaId, "https://sui-generator.example/");
    }

    private SiteTracker(Context context, String mediaId, String suiUrl) {
        this.mediaId = mediaId;
        if (context == null) {
            throw new IllegalArgumentException("SiteTracker must be initialized with a context, but the provided context was null");
        } else if (mediaId == null) {
            throw new IllegalArgumentException("SiteTracker must be initialized with a mediaId, but the provided mediaId was null");
        } else {
            // Starts with a blank config, which is invalid, so nothing is sent before the first
            // fetch succeeds.
            this.eventQueue = new ConcurrentLinkedQueue();
            this.config = new SiteConfig();
            this.appContext = context.getApplicationContext();
            this.suiUrl = suiUrl;
            this.suiConfig = SuiConfig.load(this.appContext);
            refresh();
        }
    }

    public final void refresh() {
        // The SUI is fetched only when the stored one is missing or expired, while the site config
        // is fetched on every refresh.
        if (!this.suiConfig.isValid()) {
            new SuiFetchTask(this.appContext, this, this.suiUrl).start();
        }
        new ConfigFetchTask("http://config.example/pl1-sst-a.json", this).start();
    }

    final synchronized void applyConfig(SiteConfig config) {
        // The config is replaced even when invalid, which blocks flushEvents until a valid one
        // arrives; params are rebuilt only for valid configs.
        this.config = config;
        if (this.config.isValid()) {
            this.params = new TrackerParams(this.mediaId, this.config);
            flushEvents();
        }
    }

    public final synchronized void flushEvents() {
        // The task receives the config, params and SUI objects current at this moment, so a later
        // applyConfig does not change what it sends.
        if (this.config.isValid() && this.config.enabled && !this.eventQueue.isEmpty()) {
            new EventSendTask(this.appContext, this.config, this.params, this.eventQueue, this.suiConfig).start();
        }
    }
}
