/*
 * Passes the given bytes up to CachedCertData, and b() returns CertData.toBytes of a literal.
 */
package com.google.android.gms.common;

final class ay extends CachedCertData {
    ay(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
