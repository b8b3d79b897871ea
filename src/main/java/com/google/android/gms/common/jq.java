/*
 * Passes its byte blob up to CachedCertData and answers b() with bytes from CertData.toBytes.
 */
package com.google.android.gms.common;

final class jq extends CachedCertData {

  jq(byte[] byteBlob) {
    super(byteBlob);
  }

  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
