package com.google.android.gms.common;

final class hw extends fi {
    hw(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
