// Stand-in for the site tracker's servers (SUI generator, JSON config, event endpoint): an HTTP server on 127.0.0.1.
// The SUI generator answers over HTTPS alone, with the self-signed certificate for sui-generator.example in
// tracker_tls.p12 beside this file (store password "standin"), which a client can also take as its trust store.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reached through the JVM proxy setting (http.proxyHost/http.proxyPort) for the URLs fixed in the tracker's code:
 * any host, path "/" is the SUI generator and "/pl1-sst-a.json" the config. Events go to the config's endpoint,
 * which points back at this server. HTTPS requests come through https.proxyHost/https.proxyPort set to
 * {@link #tlsProxyPort()}: a CONNECT tunnel to the TLS listener, whose certificate a client trusts from {@link #KEY_STORE}.
 */
public final class TrackerServer {
    public static final String KEY_STORE = "stubs/standin/server/tracker_tls.p12";
    public static final String[] FEATURES = {"sendVersion", "sendUserAgent", "sendAppPackage", "sendOs", "sendLocale"};

    public volatile boolean enabled = true;
    public volatile boolean valid = true;
    public volatile boolean expired;
    /** Names of the send flags the config turns on (all by default). */
    public final Set<String> features = ConcurrentHashMap.newKeySet();
    /** Query parameters of each SUI request, in order. */
    public final List<Map<String, String>> suiRequests = new CopyOnWriteArrayList<>();
    /** Form fields of each event post, in order. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** User ids handed out, in order. */
    public final List<String> suiIds = new CopyOnWriteArrayList<>();
    private final Map<String, String> idsByAdId = new ConcurrentHashMap<>();

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;

    private TrackerServer() throws IOException, GeneralSecurityException {
        this.features.addAll(Arrays.asList(FEATURES));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        for (HttpServer s : new HttpServer[]{this.server, this.tls}) {
            s.createContext("/", this::sui);
            s.createContext("/pl1-sst-a.json", this::config);
            s.createContext("/event", this::event);
        }
        this.tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
    }

    public static TrackerServer start() throws IOException, GeneralSecurityException {
        TrackerServer s = new TrackerServer();
        s.server.start();
        s.tls.start();
        Thread acceptor = new Thread(() -> {
            while (!s.tunnel.isClosed()) {
                try {
                    Socket client = s.tunnel.accept();
                    new Thread(() -> s.tunnel(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return s;
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    public int tlsProxyPort() {
        return this.tunnel.getLocalPort();
    }

    public void stop() {
        this.server.stop(0);
        this.tls.stop(0);
        try {
            this.tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            store.load(in, password);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, password);
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Answers a CONNECT request, then passes bytes both ways between the client and the TLS listener. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), this.tls.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                    // the other side closed
                }
            });
            up.start();
            target.getInputStream().transferTo(c.getOutputStream());
            up.join();
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        }
    }

    private void sui(HttpExchange ex) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        if (!(ex instanceof HttpsExchange) || !ex.getRequestURI().getPath().equals("/") || !"GET".equals(ex.getRequestMethod())) {
            reply(ex, 404, "");
            return;
        }
        this.suiRequests.add(query);
        if (!"json".equals(query.get("f")) || query.get("t") == null) {
            reply(ex, 400, "");
            return;
        }
        // The same advertising id keeps its user id; without one each request gets a new id.
        String adId = query.get("ai");
        String userId = adId == null ? "sui-" + this.nextId.getAndIncrement()
                : this.idsByAdId.computeIfAbsent(adId, k -> "sui-" + this.nextId.getAndIncrement());
        this.suiIds.add(userId);
        Map<String, Object> sui = new LinkedHashMap<>();
        sui.put("userId", userId);
        sui.put("expiryEpochSeconds", System.currentTimeMillis() / 1000L + TimeUnit.DAYS.toSeconds(30));
        reply(ex, 200, this.gson.toJson(sui));
    }

    private void config(HttpExchange ex) throws IOException {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("enabled", this.enabled);
        config.put("maxAgeHours", 24);
        if (this.valid) {
            config.put("endpointUrl", "http://127.0.0.1:" + port() + "/event");
            config.put("trackerName", "pl1-sst-a");
            config.put("publisher", "dysk");
            config.put("sdkName", "sst-a-android");
            config.put("appName", "Dysk");
        }
        if (this.expired) {
            // The client dates the config by this field (its own fetch time unless given): older than maxAgeHours.
            config.put("fetchedAtMillis", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        }
        Map<String, Boolean> flags = new LinkedHashMap<>();
        for (String name : FEATURES) {
            flags.put(name, this.features.contains(name));
        }
        config.put("features", flags);
        reply(ex, 200, this.gson.toJson(config));
    }

    private void event(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "");
            return;
        }
        this.events.add(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        reply(ex, 200, "");
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int read; (read = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
