package com.google.android.gms.common;

final class ac extends fi {
  ac(byte[] bytes) {
    super(bytes);
  }
  
  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
