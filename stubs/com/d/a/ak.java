// Stand-in for the obfuscated HTTP client's response body.
package com.d.a;

import java.nio.charset.StandardCharsets;

public final class ak {
    private final byte[] bytes;

    ak(byte[] bytes) {
        this.bytes = bytes;
    }

    public String d() {
        return new String(this.bytes, StandardCharsets.UTF_8);
    }
}
