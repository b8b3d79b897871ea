/*
 * Subclass of CachedCertData that passes its bytes to the parent and overrides b() using
 * CertData.toBytes.
 */
package com.google.android.gms.common;

final class hc extends CachedCertData {
    hc(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
