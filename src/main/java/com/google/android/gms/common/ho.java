package com.google.android.gms.common;

final class ho extends fi {
    ho(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
