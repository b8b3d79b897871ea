// Stand-in for the obfuscated HTTP client's URL builder (com.d.a.x): fields copied from a w, query parameters appended.
package com.d.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class x {
    public String a;
    public String b = "";
    public String c = "";
    public String d;
    public int e = -1;
    public final List<String> f = new ArrayList<>();
    private String query;
    public String h;

    public x a(String encodedQuery) {
        this.query = encodedQuery;
        return this;
    }

    public x a(String name, String value) {
        try {
            String pair = URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
            this.query = this.query == null ? pair : this.query + "&" + pair;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    public w b() {
        StringBuilder url = new StringBuilder(this.a).append("://");
        if (!this.b.isEmpty() || !this.c.isEmpty()) {
            url.append(this.b).append(this.c.isEmpty() ? "" : ":" + this.c).append('@');
        }
        url.append(this.d);
        if (this.e != -1 && this.e != w.a(this.a)) {
            url.append(':').append(this.e);
        }
        for (String segment : this.f) {
            url.append('/').append(segment);
        }
        if (this.query != null) {
            url.append('?').append(this.query);
        }
        if (this.h != null) {
            url.append('#').append(this.h);
        }
        w built = w.c(url.toString());
        if (built == null) {
            throw new IllegalStateException("Bad URL: " + url);
        }
        return built;
    }
}
