/*
 * Wraps one PayloadCipher. init loads the server public key and loadKey creates a fresh AES key;
 * encrypt and getKey both use that AES key, so loadKey must run before either.
 */
package com.belmenix.crypto;

import android.content.Context;

/**
 * Szyfrowanie raportów błędów, tym samym schematem co {@link PayloadCipher}
 */
public final class Cryptor {
	private final PayloadCipher cipher = new PayloadCipher();

	public Cryptor() {
	}

	public void init(Context context) {
		cipher.init(context);
	}

	public void loadKey(Context context) {
		cipher.load(context);
	}

	public static String randomToken(int length) {
		return PayloadCipher.randomString(length);
	}

	public String encrypt(String plain) {
		return cipher.encrypt(plain);
	}

	public String getKey() {
		return cipher.getKey();
	}
}
