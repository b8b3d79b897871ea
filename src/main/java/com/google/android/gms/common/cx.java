/*
 * Forwards constructor bytes to CachedCertData; b() yields the result of CertData.toBytes on a
 * literal.
 */
package com.google.android.gms.common;

final class cx extends CachedCertData {
    cx(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
