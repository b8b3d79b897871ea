package pl.privozo.dysk.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Content hash as the server gives it: lowercase hex MD5.
 */
public final class HashCalculator {

    private static final HashCalculator INSTANCE = new HashCalculator();

    private HashCalculator() {
    }

    public static HashCalculator getInstance() {
        return INSTANCE;
    }

    public String calculate(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md5.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
