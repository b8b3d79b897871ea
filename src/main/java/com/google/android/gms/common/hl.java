package com.google.android.gms.common;

final class hl extends fi {
    hl(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
