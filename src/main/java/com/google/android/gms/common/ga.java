/*
 * Subclasses CachedCertData, handing the given byte array to its constructor and producing b()
 * through CertData.toBytes.
 */
package com.google.android.gms.common;

final class ga extends CachedCertData {
    ga(byte[] private_wrapped) {
        super(private_wrapped);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
