/*
 * Passes its byte array to CachedCertData and overrides b to return the result of CertData.toBytes
 * on a fixed literal.
 */
package com.google.android.gms.common;

final class ie extends CachedCertData {

  ie(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
