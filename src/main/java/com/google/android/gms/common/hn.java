/*
 * Subclass of CachedCertData whose b() returns bytes produced by CertData.toBytes.
 */
package com.google.android.gms.common;

final class hn extends CachedCertData {
    hn(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
