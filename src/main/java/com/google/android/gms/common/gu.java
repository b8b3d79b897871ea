/*
 * Specializes CachedCertData: the constructor passes its byte array upward, while b() supplies
 * bytes from CertData.toBytes.
 */
package com.google.android.gms.common;

final class gu extends CachedCertData {
    gu(byte[] private_wrapped) {
        super(private_wrapped);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
