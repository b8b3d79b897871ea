package com.google.android.gms.common;

final class dn extends fi {
    dn(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
