/*
 * Passes its bytes up to CachedCertData, and b() returns CertData.toBytes applied to a fixed
 * string.
 */
package com.google.android.gms.common;

final class ey extends CachedCertData {
    ey(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
