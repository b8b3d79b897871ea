package com.google.android.gms.common;

final class ay extends fi {
    ay(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
