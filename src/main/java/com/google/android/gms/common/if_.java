/*
 * Same shape as ie: the constructor hands bytes to CachedCertData, and b returns CertData.toBytes
 * of a literal.
 */
package com.google.android.gms.common;

final class if_ extends CachedCertData {

  if_(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return CertData.toBytes("");
  }
}
