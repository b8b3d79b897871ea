/*
 * Extends CachedCertData, forwarding constructor bytes to the superclass and overriding b() to
 * return CertData.toBytes output.
 */
package com.google.android.gms.common;

final class gt extends CachedCertData {
    gt(byte[] private_wrapped) {
        super(private_wrapped);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
