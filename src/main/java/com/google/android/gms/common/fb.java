/*
 * Extends CachedCertData, handing constructor bytes upward; b() returns CertData.toBytes applied
 * to a literal.
 */
package com.google.android.gms.common;

final class fb extends CachedCertData {
    fb(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
