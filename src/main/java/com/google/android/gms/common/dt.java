package com.google.android.gms.common;

final class dt extends CachedCertData {
    dt(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
