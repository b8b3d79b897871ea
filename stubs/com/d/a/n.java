// Stand-in for the obfuscated HTTP client's call: runs one request over java.net.HttpURLConnection (the JVM proxy settings apply).
package com.d.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class n {
    private final ab client;
    private final ad request;

    n(ab client, ad request) {
        this.client = client;
        this.request = request;
    }

    public ai a() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.request.a).openConnection();
        try {
            connection.setConnectTimeout(this.client.timeoutMillis);
            connection.setReadTimeout(this.client.timeoutMillis);
            connection.setRequestMethod(this.request.b);
            if (this.request.c != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", this.request.c.a);
                connection.setFixedLengthStreamingMode(this.request.c.b.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(this.request.c.b);
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                for (int read; in != null && (read = in.read(chunk)) != -1; ) {
                    body.write(chunk, 0, read);
                }
            }
            return new ai(code, connection.getResponseMessage(), this.request.a, new ak(body.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
