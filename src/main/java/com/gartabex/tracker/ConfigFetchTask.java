/*
 * Downloads the JSON site configuration from a fixed URL in the background and, when it parses
 * into a valid SiteConfig, hands it to the owning SiteTracker, which then sends queued events. An
 * invalid config is dropped silently, and a non-2xx status closes the body and throws, which
 * NetworkTask logs.
 */
package com.gartabex.tracker;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

final class ConfigFetchTask extends NetworkTask {
    private final String configUrl;
    private final SiteTracker owner;

    @Override
    protected final void performRequest(OkHttpClient http) throws IOException {
        Response response = http.newCall(new Request.Builder().url(this.configUrl).build()).execute();
        if (response.isSuccessful()) {
            SiteConfig config = SiteConfig.parse(response.body().string());
            if (config.isValid()) {
                this.owner.applyConfig(config);
                return;
            }
            return;
        }
        response.body().close();
        throw new IOException("Unexpected code " + response);
    }

    public ConfigFetchTask(String configUrl, SiteTracker owner) {
        this.configUrl = configUrl;
        this.owner = owner;
    }
}
