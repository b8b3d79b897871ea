// Stand-in for the obfuscated HTTP client's request: url, method and optional body.
package com.d.a;

public final class ad {
    final String a;
    final String b;
    final ag c;

    ad(String url, String method, ag body) {
        this.a = url;
        this.b = method;
        this.c = body;
    }
}
