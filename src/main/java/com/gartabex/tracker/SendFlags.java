/*
 * Holds per-field switches that decide which optional device fields each event POST includes.
 */
package com.gartabex.tracker;

final class SendFlags {
    boolean sendVersion;
    boolean sendUserAgent;
    boolean sendAppPackage;
    boolean sendOs;
    boolean sendLocale;

    SendFlags() {
    }
}
