// Stand-in for the obfuscated HTTP client's request builder (com.d.a.af).
package com.d.a;

public final class af {
    private String url;
    private String method = "GET";
    private ag body;

    public af a(String url) {
        this.url = url;
        return this;
    }

    public af a(w url) {
        this.url = url.f;
        return this;
    }

    public af a(String method, ag body) {
        this.method = method;
        this.body = body;
        return this;
    }

    public ad a() {
        if (this.url == null) {
            throw new IllegalStateException("url == null");
        }
        return new ad(this.url, this.method, this.body);
    }
}
