package com.gartabex.tracker;

import android.content.Context;

import com.d.a.ab;
import com.d.a.af;
import com.d.a.ai;
import com.d.a.w;
import com.d.a.x;

import java.io.IOException;

final class SuiFetchTask extends NetworkTask {
    private final Context context;
    private final SiteTracker owner;
    private final String suiUrl;

    @Override
    protected final void performRequest(ab http) throws IOException {
        af requestBuilder = new af();
        w parsed = w.c(this.suiUrl);
        if (parsed == null) {
            throw new IllegalArgumentException("Something is wrong with your SUI Generator URl. Please re-check");
        }
        String fragment;
        // Copy the parsed URL into a builder so that query parameters can be appended.
        x urlBuilder = new x();
        urlBuilder.a = parsed.a;
        urlBuilder.b = parsed.c();
        urlBuilder.c = parsed.d();
        urlBuilder.d = parsed.b;
        if (parsed.c == w.a(parsed.a)) {
            urlBuilder.e = -1;
        } else {
            urlBuilder.e = parsed.c;
        }
        urlBuilder.f.clear();
        urlBuilder.f.addAll(parsed.e());
        urlBuilder.a(parsed.f());
        if (parsed.e == null) {
            fragment = null;
        } else {
            fragment = parsed.f.substring(parsed.f.indexOf('#') + 1);
        }
        urlBuilder.h = fragment;
        urlBuilder.a("f", "json").a("t", "sst-a");
        DeviceInfo deviceInfo = new DeviceInfo(this.context);
        if (!deviceInfo.advertisingId.isEmpty()) {
            urlBuilder.a("ai", deviceInfo.advertisingId);
        }
        ai response = http.a(requestBuilder.a(urlBuilder.b()).a()).a();
        if (response.a()) {
            String json = response.g.d();
            SuiConfig suiConfig = SuiConfig.resolve(this.context, json);
            if (suiConfig.isValid()) {
                this.owner.suiConfig = suiConfig;
                return;
            }
            return;
        }
        response.g.close();
        throw new IOException("Unexpected code " + response);
    }

    public SuiFetchTask(Context context, SiteTracker suiFetchCallback, String suiUrl) {
        this.context = context;
        this.owner = suiFetchCallback;
        this.suiUrl = suiUrl;
    }
}
