// Stand-in for the obfuscated HTTP client's response body.
package com.d.a;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public final class ak implements Closeable {
    private final byte[] bytes;

    ak(byte[] bytes) {
        this.bytes = bytes;
    }

    public String d() {
        return new String(this.bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        // The call has read the body in full and let go of its connection: nothing is left to release.
    }
}
