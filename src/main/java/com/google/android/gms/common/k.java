package com.google.android.gms.common;

final class k
extends fi {
    k(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
