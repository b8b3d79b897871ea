package com.belmenix.crypto;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import com.belmenix.cmg.NotificationDownloader;
import com.belmenix.cmg.gcm.Logger;
import com.belmenix.cmg.gcm.PublicKeyFile;

import pl.privozo.dysk.play.R;

/**
 * Szyfrowanie danych dla serwera CMG: dane AES/CBC (losowy wektor IV na początku), klucz AES
 * zaszyfrowany kluczem publicznym serwera (RSA/PKCS1), oba w Base64. Klucz publiczny serwera
 * (z pliku {@link PublicKeyFile}, a bez niego z certyfikatu dołączonego do aplikacji, res/raw) służy też
 * do sprawdzania podpisów wiadomości.
 */
public final class PayloadCipher {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** klucz publiczny serwera, wspólny dla wszystkich instancji */
	public static PublicKey publicKey;

	private SecretKey aesKey;

	public PayloadCipher() {
	}

	/** wczytuje klucz serwera, jeśli nie jest jeszcze wczytany */
	public void init(Context context) {
		if (publicKey == null) {
			publicKey = readKey(context);
		}
	}

	public boolean isInitialized() {
		return publicKey != null;
	}

	public boolean isReady() {
		return isInitialized();
	}

	/** nowy losowy klucz AES dla tego zapytania */
	public void load(Context context) {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, RANDOM);
			aesKey = generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** klucz AES zaszyfrowany kluczem serwera, Base64 */
	public String getKey() {
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(rsa.doFinal(aesKey.getEncoded()), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** tekst zaszyfrowany kluczem AES, Base64 z wektorem IV na początku */
	public String encrypt(String plain) {
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			byte[] body = aes.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** wczytuje klucz serwera ponownie (z pliku albo dołączony); przy błędzie zostaje klucz już wczytany */
	public static void reset(Context context) {
		PublicKey key = readKey(context);
		if (key != null) {
			publicKey = key;
		}
	}

	/** SHA-1 jako tekst szesnastkowy */
	public static String hash(byte[] data) {
		try {
			return HexCodec.encodeHex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
		}
		return sb.toString();
	}

	public static String randomKey(int length) {
		return randomString(length);
	}

	private static PublicKey readKey(Context context) {
		File file = new File(PublicKeyFile.getPublicKeyPath(context));
		try {
			byte[] der = file.exists() ? Files.readAllBytes(file.toPath())
					: NotificationDownloader.readStream(context.getResources().openRawResource(R.raw.cmg_server_key));
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			Logger.e("PayloadCipher", "Bad server key: " + e);
			return null;
		}
	}
}
