/*
 * Extends CachedCertData: the constructor hands its byte array to the superclass, and b() returns
 * the bytes that CertData.toBytes makes from a fixed literal.
 */
package com.google.android.gms.common;

final class fm extends CachedCertData {
    fm(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
