/*
 * CachedCertData subclass whose constructor forwards bytes and whose b() converts a literal via
 * CertData.toBytes.
 */
package com.google.android.gms.common;

final class fk extends CachedCertData {
    fk(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
