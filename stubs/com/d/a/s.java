// Stand-in for the obfuscated HTTP client's form body builder (com.d.a.s): application/x-www-form-urlencoded, UTF-8.
package com.d.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class s {
    private final StringBuilder form = new StringBuilder();

    public s a(String name, String value) {
        if (this.form.length() > 0) {
            this.form.append('&');
        }
        try {
            this.form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    public ag a() {
        return new ag("application/x-www-form-urlencoded", this.form.toString().getBytes(StandardCharsets.UTF_8));
    }
}
