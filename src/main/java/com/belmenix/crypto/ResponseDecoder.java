/*
 * Turns a server response body into a String, always decoding it as UTF-8.
 */
package com.belmenix.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Odczyt treści odpowiedzi serwera (UTF-8)
 */
public final class ResponseDecoder {

	private ResponseDecoder() {
	}

	public static String decode(byte[] response) {
		return new String(response, StandardCharsets.UTF_8);
	}
}
