/*
 * Hands the constructor's bytes to CachedCertData and overrides b() with CertData.toBytes of a
 * literal.
 */
package com.google.android.gms.common;

final class ax extends CachedCertData {
    ax(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
