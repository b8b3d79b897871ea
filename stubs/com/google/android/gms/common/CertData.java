// Stand-in for the Play-services certificate base class that the first commit's gms.common classes extend.
package com.google.android.gms.common;

import java.io.UnsupportedEncodingException;

abstract class CertData {
    CertData(byte[] certPrefix) {
    }

    abstract byte[] getBytes();

    static byte[] toBytes(String s) {
        try {
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
