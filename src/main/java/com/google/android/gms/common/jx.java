package com.google.android.gms.common;

final class jx
extends fi {
    jx(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
