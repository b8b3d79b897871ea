/*
 * Converts bytes to lowercase hex, two characters per byte, and parses hex back, rejecting odd
 * lengths and non-hex characters.
 */
package com.belmenix.crypto;

/**
 * Zamiana bajtów na zapis szesnastkowy i z powrotem
 */
public final class HexCodec {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexCodec() {
	}

	public static String encodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask after the shift drops sign-extended bits, so byte -1 (0xff) gives the
			// digits f and f instead of a negative index.
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
			out[2 * i + 1] = DIGITS[data[i] & 0x0f];
		}
		return new String(out);
	}

	/** małe lub wielkie litery; znak spoza zapisu szesnastkowego daje IllegalArgumentException */
	public static byte[] decodeHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + 2 * i);
			}
			// Recombines the two nibbles: for "a7", hi 10 and lo 7 give 0xa7, which is stored as
			// byte -89.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
