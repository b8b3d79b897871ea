// Stand-in for the obfuscated HTTP client (com.d.a.ab): hands each call on to java.net.HttpURLConnection.
package com.d.a;

public final class ab {
    final int timeoutMillis = 15000;

    public n a(ad request) {
        return new n(this, request);
    }
}
