/*
 * Extends CachedCertData, passing constructor bytes upward and overriding b() through
 * CertData.toBytes.
 */
package com.google.android.gms.common;

final class hw extends CachedCertData {
    hw(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
