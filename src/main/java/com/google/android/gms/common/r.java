package com.google.android.gms.common;

final class r extends CachedCertData
{
	
	r(byte[] bytes)
	{
		super(bytes);
	}
	
	@Override
	protected final byte[] b()
	{
		return CertData.toBytes("");
	}

}
