// Stand-in for the obfuscated HTTP client's response (com.d.a.ai): status and the body read in full.
package com.d.a;

public final class ai {
    private final int code;
    private final String message;
    private final String url;
    public final ak g;

    ai(int code, String message, String url, ak body) {
        this.code = code;
        this.message = message;
        this.url = url;
        this.g = body;
    }

    public boolean a() {
        return this.code >= 200 && this.code < 300;
    }

    @Override
    public String toString() {
        return "Response{code=" + this.code + ", message=" + this.message + ", url=" + this.url + "}";
    }
}
