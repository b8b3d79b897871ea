/*
 * Hands its bytes to CachedCertData and answers b with CertData.toBytes of a literal, the same as
 * ie and if_.
 */
package com.google.android.gms.common;

final class jg extends CachedCertData {

  jg(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
