/*
 * CachedCertData subclass that passes its bytes to the parent, and whose b() returns
 * CertData.toBytes of a string.
 */
package com.google.android.gms.common;

final class l extends CachedCertData
{
	
	l(byte[] bytes)
	{
		super(bytes);
	}
	
	@Override
	protected final byte[] b()
	{
		return CertData.toBytes("");
	}

}
