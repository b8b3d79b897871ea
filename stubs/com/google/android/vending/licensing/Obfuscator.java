// Stand-in for the license library's obfuscator: a reversible encoding (XOR with a package-name mask, Base64) bound to the key.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Obfuscator {
    private final byte[] mask;

    Obfuscator(String packageName) {
        try {
            mask = MessageDigest.getInstance("SHA-1").digest(packageName.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String obfuscate(String value, String key) {
        return Base64.encodeToString(xor((key + "\u0000" + value).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** IllegalArgumentException when the text was not made for this key. */
    String unobfuscate(String obfuscated, String key) {
        String plain = new String(xor(Base64.decode(obfuscated, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        String prefix = key + "\u0000";
        if (!plain.startsWith(prefix)) {
            throw new IllegalArgumentException("value not stored under " + key);
        }
        return plain.substring(prefix.length());
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ mask[i % mask.length]);
        }
        return out;
    }
}
