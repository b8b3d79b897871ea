// Stand-in for the obfuscated JSON mapper's syntax error (com.google.b.aa).
package com.google.b;

public class aa extends RuntimeException {
    public aa(Throwable cause) {
        super(cause);
    }
}
