/*
 * Forwards its byte blob to CachedCertData and supplies b() through a CertData.toBytes conversion.
 */
package com.google.android.gms.common;

final class jp extends CachedCertData {

  jp(byte[] byteBlob) {
    super(byteBlob);
  }

  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
