// Stand-in for the obfuscated HTTP client's request body: content type and bytes.
package com.d.a;

public final class ag {
    final String a;
    final byte[] b;

    ag(String contentType, byte[] content) {
        this.a = contentType;
        this.b = content;
    }
}
