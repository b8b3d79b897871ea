package com.google.android.gms.common;

final class ds extends CachedCertData {
    ds(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
