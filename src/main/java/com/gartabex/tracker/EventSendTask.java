/*
 * Drains the tracker's shared event queue in the background, POSTing each event as a separate
 * form-encoded request to the endpoint from the site configuration. Every form carries the media
 * id, the event, the publisher and the tracker name. The SUI JSON and each device field are added
 * only when the SUI is valid or the matching SendFlags switch is on.
 */
package com.gartabex.tracker;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Queue;

final class EventSendTask extends NetworkTask {
    private final Context context;
    private final SiteConfig config;
    private final TrackerParams params;
    private final Queue<String> eventQueue;
    private final SuiConfig suiConfig;

    @Override
    protected final void performRequest(OkHttpClient http) throws IOException {
        // An invalid or expired config does nothing and leaves the queue untouched for a later
        // flush.
        if (this.config.isValid() && !this.config.isExpired()) {
            DeviceInfo deviceInfo = new DeviceInfo(this.context);
            // When tracking is disabled, all pending events are discarded instead of being kept.
            if (!this.config.enabled) {
                this.eventQueue.clear();
                return;
            }
            String event;
            // poll() removes each event before it is sent, and events enqueued while the loop runs
            // are picked up too; an IOException ends the loop and leaves the rest queued.
            while ((event = this.eventQueue.poll()) != null) {
                Request.Builder requestBuilder = new Request.Builder().url(this.config.endpointUrl);
                TrackerParams params = this.params;
                SuiConfig suiCfg = this.suiConfig;
                FormEncodingBuilder postBody = new FormEncodingBuilder().add("m", params.mediaId).add("c", event).add("p", params.config.publisher).add("t", params.config.trackerName);
                if (suiCfg.isValid()) {
                    postBody.add("cu", suiCfg.suiJson);
                }
                if (params.config.features.sendUserAgent) {
                    // Produces for example "Android 13/1920x1080/en-us".
                    postBody.add("ua", String.format("%s/%dx%d/%s", deviceInfo.osVersion, deviceInfo.screenSize.x, deviceInfo.screenSize.y, deviceInfo.locale));
                }
                if (params.config.features.sendLocale) {
                    postBody.add("l", deviceInfo.locale);
                }
                if (params.config.features.sendAppPackage) {
                    postBody.add("r", "sstapp:" + deviceInfo.packageName);
                }
                if (params.config.features.sendOs) {
                    postBody.add("o", deviceInfo.osVersion);
                }
                if (params.config.features.sendVersion) {
                    postBody.add("v", params.userAgent);
                }
                // Only the body is closed to release the connection; the status code is not
                // inspected.
                http.newCall(requestBuilder.post(postBody.build()).build()).execute().body().close();
            }
        }
    }

    public EventSendTask(Context context, SiteConfig config, TrackerParams params, Queue<String> eventQueue, SuiConfig suiConfig) {
        this.context = context;
        this.config = config;
        this.params = params;
        this.eventQueue = eventQueue;
        this.suiConfig = suiConfig;
    }
}
