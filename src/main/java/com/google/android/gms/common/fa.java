package com.google.android.gms.common;

final class fa extends fi {
    fa(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
