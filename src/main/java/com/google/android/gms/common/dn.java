/*
 * Subclass of CachedCertData whose b() hands back bytes from CertData.toBytes.
 */
package com.google.android.gms.common;

final class dn extends CachedCertData {
    dn(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
