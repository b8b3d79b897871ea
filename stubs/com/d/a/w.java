// Stand-in for the obfuscated HTTP client's parsed http/https URL (com.d.a.w), read with java.net.URI.
package com.d.a;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class w {
    public final String a;
    public final String b;
    public final int c;
    public final String e;
    public final String f;
    private final URI uri;

    private w(URI uri, String scheme, String url) {
        this.uri = uri;
        this.a = scheme;
        this.b = uri.getHost();
        this.c = uri.getPort() == -1 ? a(scheme) : uri.getPort();
        this.e = uri.getFragment();
        this.f = url;
    }

    // Parses an http or https URL; null when it is not one.
    public static w c(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
            if (a(scheme) == -1 || uri.getHost() == null) {
                return null;
            }
            return new w(uri, scheme, url);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static int a(String scheme) {
        return "http".equals(scheme) ? 80 : "https".equals(scheme) ? 443 : -1;
    }

    public String c() {
        String userInfo = this.uri.getRawUserInfo();
        return userInfo == null ? "" : userInfo.split(":", 2)[0];
    }

    public String d() {
        String userInfo = this.uri.getRawUserInfo();
        return userInfo == null || userInfo.indexOf(':') < 0 ? "" : userInfo.substring(userInfo.indexOf(':') + 1);
    }

    // Path segments, still encoded; "/" is one empty segment.
    public List<String> e() {
        String path = this.uri.getRawPath();
        return Arrays.asList((path == null || path.isEmpty() ? "" : path.substring(1)).split("/", -1));
    }

    public String f() {
        return this.uri.getRawQuery();
    }
}
