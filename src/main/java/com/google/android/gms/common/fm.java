package com.google.android.gms.common;

final class fm extends fi {
    fm(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return CertData.toBytes("");
    }
}
