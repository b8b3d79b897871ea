package com.belmenix.cmg.gcm;

import android.content.Context;

import java.io.File;

/**
 * Plik z kluczem publicznym serwera CMG (X.509, DER): kopia, którą można zastąpić nowszą; bez niej
 * używany jest klucz dołączony do aplikacji (res/raw/cmg_server_key.der)
 */
public final class PublicKeyFile {

	private PublicKeyFile() {
	}

	public static String getPublicKeyPath(Context context) {
		return new File(context.getFilesDir(), "cmg_server_key.der").getAbsolutePath();
	}
}
