package com.google.android.gms.common;

final class r extends fi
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
