/*
 * Same shape as l: the constructor hands bytes to CachedCertData, and b() converts a string
 * through CertData.toBytes.
 */
package com.google.android.gms.common;

final class q extends CachedCertData
{
	
	q(byte[] bytes)
	{
		super(bytes);
	}
	
	@Override
	protected final byte[] b()
	{
		return CertData.toBytes("");
	}

}
