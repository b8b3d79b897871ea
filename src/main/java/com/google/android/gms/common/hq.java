/*
 * Subclass of CachedCertData whose b() converts a string literal through CertData.toBytes.
 */
package com.google.android.gms.common;

final class hq extends CachedCertData {
    hq(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
