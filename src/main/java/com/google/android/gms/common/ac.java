/*
 * Passes constructor bytes to CachedCertData, and b() returns CertData.toBytes of a fixed literal.
 */
package com.google.android.gms.common;

final class ac extends CachedCertData {
  ac(byte[] bytes) {
    super(bytes);
  }
  
  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
