/*
 * Pairs the media id with a site config and derives the "v" field value, appName/1.7.3/sdkName,
 * for example "MyApp/1.7.3/sdk".
 */
package com.gartabex.tracker;

final class TrackerParams {
    String userAgent;
    final String mediaId;
    SiteConfig config;

    TrackerParams(String mediaId, SiteConfig config) {
        this.mediaId = mediaId;
        this.config = config;
        this.userAgent = String.format("%s/%s/%s", new Object[]{this.config.appName, "1.7.3", this.config.sdkName});
    }
}
