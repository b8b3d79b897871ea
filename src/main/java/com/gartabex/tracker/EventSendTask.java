package com.gartabex.tracker;

import android.content.Context;

import com.d.a.ab;
import com.d.a.af;
import com.d.a.s;

import java.io.IOException;
import java.util.Queue;

final class EventSendTask extends NetworkTask {
    private final Context context;
    private final SiteConfig config;
    private final TrackerParams params;
    private final Queue<String> eventQueue;
    private final SuiConfig suiConfig;

    @Override
    protected final void performRequest(ab http) throws IOException {
        if (this.config.isValid() && !this.config.isExpired()) {
            DeviceInfo deviceInfo = new DeviceInfo(this.context);
            if (!this.config.enabled) {
                this.eventQueue.clear();
                return;
            }
            String event;
            while ((event = this.eventQueue.poll()) != null) {
                af urlBuilder = new af().a(this.config.endpointUrl);
                TrackerParams params = this.params;
                SuiConfig suiCfg = this.suiConfig;
                s postBody = new s().a("m", params.mediaId).a("c", event).a("p", params.config.publisher).a("t", params.config.trackerName);
                if (suiCfg.isValid()) {
                    postBody.a("cu", suiCfg.suiJson);
                }
                if (params.config.features.sendUserAgent) {
                    postBody.a("ua", String.format("%s/%dx%d/%s", new Object[]{deviceInfo.osVersion, Integer.valueOf(deviceInfo.screenSize.x), Integer.valueOf(deviceInfo.screenSize.y), deviceInfo.locale}));
                }
                if (params.config.features.sendLocale) {
                    postBody.a("l", deviceInfo.locale);
                }
                if (params.config.features.sendAppPackage) {
                    postBody.a("r", "sstapp:" + deviceInfo.packageName);
                }
                if (params.config.features.sendOs) {
                    postBody.a("o", deviceInfo.osVersion);
                }
                if (params.config.features.sendVersion) {
                    postBody.a("v", params.userAgent);
                }
                http.a(urlBuilder.a("POST", postBody.a()).a()).a().g.close();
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
