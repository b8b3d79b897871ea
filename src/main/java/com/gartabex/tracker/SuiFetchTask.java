/*
 * Requests a fresh SUI from the generator URL in the background and publishes it to the owning
 * tracker. The GET carries f=json and t=sst-a, plus the advertising id as ai when one is
 * available. A successful body goes through SuiConfig.resolve, which also persists it, and only a
 * valid result is assigned to the tracker's volatile suiConfig.
 */
package com.gartabex.tracker;

import android.content.Context;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

final class SuiFetchTask extends NetworkTask {
    private final Context context;
    private final SiteTracker owner;
    private final String suiUrl;

    @Override
    protected final void performRequest(OkHttpClient http) throws IOException {
        Request.Builder requestBuilder = new Request.Builder();
        HttpUrl parsed = HttpUrl.parse(this.suiUrl);
        // HttpUrl.parse returns null for malformed or non-http(s) URLs.
        if (parsed == null) {
            throw new IllegalArgumentException("Something is wrong with your SUI Generator URl. Please re-check");
        }
        // Copy the parsed URL into a builder so that query parameters can be appended.
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        urlBuilder.addQueryParameter("f", "json").addQueryParameter("t", "sst-a");
        DeviceInfo deviceInfo = new DeviceInfo(this.context);
        if (!deviceInfo.advertisingId.isEmpty()) {
            urlBuilder.addQueryParameter("ai", deviceInfo.advertisingId);
        }
        Response response = http.newCall(requestBuilder.url(urlBuilder.build()).build()).execute();
        if (response.isSuccessful()) {
            String json = response.body().string();
            SuiConfig suiConfig = SuiConfig.resolve(this.context, json);
            if (suiConfig.isValid()) {
                this.owner.suiConfig = suiConfig;
                return;
            }
            return;
        }
        // A non-2xx response is closed here and reported as an IOException for NetworkTask to log,
        // and the tracker keeps its previous SUI.
        response.body().close();
        throw new IOException("Unexpected code " + response);
    }

    public SuiFetchTask(Context context, SiteTracker suiFetchCallback, String suiUrl) {
        this.context = context;
        this.owner = suiFetchCallback;
        this.suiUrl = suiUrl;
    }
}
