package com.google.android.gms.common;

final class q extends fi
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
