/*
 * Forwards its bytes to CachedCertData and overrides b() with CertData.toBytes of a literal.
 */
package com.google.android.gms.common;

final class ef extends CachedCertData {
    ef(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
