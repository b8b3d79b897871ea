/*
 * A CachedCertData subclass that passes its constructor bytes to the superclass and overrides b()
 * to return CertData.toBytes output.
 */
package com.google.android.gms.common;

final class k
extends CachedCertData {
    k(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
