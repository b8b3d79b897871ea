/*
 * Hands its constructor bytes to CachedCertData, and b() converts a constant string through
 * CertData.toBytes.
 */
package com.google.android.gms.common;

final class ee extends CachedCertData {
    ee(byte[] hashValues) {
        super(hashValues);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
