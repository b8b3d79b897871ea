package com.gartabex.tracker;

import com.d.a.ab;
import com.d.a.af;
import com.d.a.ai;

import java.io.IOException;

final class ConfigFetchTask extends NetworkTask {
    private final String configUrl;
    private final SiteTracker owner;

    @Override
    protected final void performRequest(ab http) throws IOException {
        ai response = http.a(new af().a(this.configUrl).a()).a();
        if (response.a()) {
            SiteConfig config = SiteConfig.parse(response.g.d());
            if (config.isValid()) {
                this.owner.applyConfig(config);
                return;
            }
            return;
        }
        response.g.close();
        throw new IOException("Unexpected code " + response);
    }

    public ConfigFetchTask(String configUrl, SiteTracker owner) {
        this.configUrl = configUrl;
        this.owner = owner;
    }
}
