package com.google.android.gms.common;

final class ax extends fi {
    ax(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
