package com.google.android.gms.common;

final class fn extends fi {
    fn(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
