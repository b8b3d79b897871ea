/*
 * Passes constructor bytes to CachedCertData, and b() returns CertData.toBytes of a fixed literal.
 */
package com.google.android.gms.common;

final class au extends CachedCertData {
  au(byte[] bytes) {
    super(bytes);
  }
  
  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
