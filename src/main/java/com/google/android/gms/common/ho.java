/*
 * Subclass of CachedCertData that passes its array upward; b() returns CertData.toBytes output.
 */
package com.google.android.gms.common;

final class ho extends CachedCertData {
    ho(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
