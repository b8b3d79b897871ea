// Stand-in for the CMG push server (JDK HttpServer on 127.0.0.1): registrations, unregistration, error reports, signed message fetch, hosted pages.
// Its private key (PKCS#8 DER) is push_server_key.der beside this file; the app ships the matching public key (res/raw/cmg_server_key.der).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests carry form fields key = Base64(RSA(AES key)) and data = Base64(IV + AES/CBC(text)); the text
 * is "k=v;k=v" with 4 random characters glued to its end. A message is served for its fetch URL to the
 * device (msisdn, else imsi) it was pushed to, with its JSON (plus "\n") signed SHA1withRSA in the X-json-signature header.
 */
public final class PushServer {
    private final HttpServer http;
    private final PrivateKey key;
    private volatile PrivateKey signingKey;
    private final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    private final List<Map<String, String>> errors = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String[]> messages = new ConcurrentHashMap<>();
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public PushServer() throws IOException {
        try {
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    Files.readAllBytes(Paths.get("stubs/standin/server/push_server_key.der"))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        signingKey = key;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/register-android", payloadHandler(p -> {
            if (p.get("registration_id") == null || p.get("application_id") == null) return 400;
            registrations.put(p.get("registration_id"), p);
            return 200;
        }));
        http.createContext("/unregister", payloadHandler(p -> registrations.remove(p.get("registration_id")) != null ? 200 : 404));
        http.createContext("/report-error", payloadHandler(p -> {
            if (!registrations.containsKey(p.get("registration_id"))) return 404;
            errors.add(p);
            return 200;
        }));
        http.createContext("/message/", this::fetch);
        http.createContext("/files/", ex -> {
            Object[] file = files.get(ex.getRequestURI().getPath());
            if (file == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, (String) file[0], (byte[]) file[1]);
            }
        });
        http.start();
    }

    /** Base URL with the trailing "/" that CmgConfig.serverUrl needs. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Signs messages from now on with a new key (true) or again with the server's own key (false). */
    public void useOtherSigningKey(boolean other) {
        signingKey = other ? newKey() : key;
    }

    /** Registrations received, by registration_id: the decrypted fields of each. */
    public Map<String, Map<String, String>> registrations() {
        return registrations;
    }

    /** Error reports received: the decrypted fields of each. */
    public List<Map<String, String>> errors() {
        return errors;
    }

    /** Queues a message for a device (its msisdn or imsi); returns its fetch URL, which ends with the message id. */
    public String push(String device, String json) {
        String id = String.valueOf(nextId.getAndIncrement());
        messages.put(id, new String[] {device, json});
        return url() + "message/" + id;
    }

    /** Hosts a file (dialog page, picture); returns its URL. */
    public String publish(String name, String contentType, byte[] body) {
        String path = "/files/" + nextId.getAndIncrement() + "/" + name;
        files.put(path, new Object[] {contentType, body});
        return url() + path.substring(1);
    }

    private void fetch(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/message/".length());
        Map<String, String> p = payload(ex);
        String[] message = messages.get(id);
        if (p == null || message == null || !id.equals(p.get("message_id")) || !message[0].equals(p.containsKey("msisdn") ? p.get("msisdn") : p.get("imsi"))) {
            send(ex, p == null ? 400 : 404, "text/plain", new byte[0]);
            return;
        }
        byte[] json = message[1].getBytes(StandardCharsets.UTF_8);
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(json);
            StringBuilder hex = new StringBuilder();
            for (byte b : signature.sign()) hex.append(String.format("%02x", b));
            ex.getResponseHeaders().add("X-json-signature", hex.toString());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        send(ex, 200, "application/json; charset=utf-8", (message[1] + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private interface PayloadAction {
        int handle(Map<String, String> payload);
    }

    private HttpHandler payloadHandler(PayloadAction action) {
        return ex -> {
            Map<String, String> p = payload(ex);
            int status = p == null ? 400 : action.handle(p);
            send(ex, status, "text/plain", (status == 200 ? "OK" : "ERROR " + status).getBytes(StandardCharsets.UTF_8));
        };
    }

    /** The decrypted "k=v;..." fields of a POSTed form, or null when it cannot be decrypted. */
    private Map<String, String> payload(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(form.get("key")));
            byte[] data = Base64.getDecoder().decode(form.get("data"));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
            String text = new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
            Map<String, String> fields = new HashMap<>();
            for (String part : text.substring(0, text.length() - 4).split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    fields.put(part.substring(0, eq), part.substring(eq + 1));
                }
            }
            return fields;
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static PrivateKey newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair().getPrivate();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
