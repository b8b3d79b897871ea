/*
 * Hands its byte blob to CachedCertData and overrides b() to return the result of
 * CertData.toBytes.
 */
package com.google.android.gms.common;

final class jh extends CachedCertData {

  jh(byte[] byteBlob) {
    super(byteBlob);
  }

  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
