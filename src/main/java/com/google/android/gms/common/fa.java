/*
 * Passes its constructor bytes to CachedCertData and overrides b() to return CertData.toBytes of a
 * string literal.
 */
package com.google.android.gms.common;

final class fa extends CachedCertData {
    fa(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
