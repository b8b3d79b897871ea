/*
 * Sends XML requests to the drive server over HttpURLConnection and turns the replies into objects
 * or exceptions. A typical request runs call, then open (URL, timeouts, headers, token), then
 * execute (writes the body, checks the status), then read (parses the reply with the shared
 * Persister and closes the stream). Any reply that is not 2xx goes through error, which parses the
 * error element and picks an exception by status, path and code prefix. I/O failures surface as
 * the unchecked NetworkException. downloadFiles uses open and execute itself so it can stream the
 * zip reply to a listener instead of parsing it.
 */
package pl.privozo.dysk.api;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.data.common.MngListConverter;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.common.ZipEntry;
import pl.privozo.dysk.api.data.error.ErrorDetails;
import pl.privozo.dysk.api.data.error.FailedLinksDetails;
import pl.privozo.dysk.api.data.error.PlayApiErrorDetails;
import pl.privozo.dysk.api.data.error.RegistrationFailedDetails;
import pl.privozo.dysk.api.data.request.ZipRequestData;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.links.CreateLinkErrorException;
import pl.privozo.dysk.api.exception.apierror.mobile.RegistrationFailedErrorException;
import pl.privozo.dysk.api.exception.apierror.play.PlayApiErrorException;
import pl.privozo.dysk.api.exception.apierror.shares.ShareOperationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;
import pl.privozo.dysk.api.transfer.TransferListener;
import pl.privozo.dysk.api.transfer.TransferProgressListener;

/**
 * HTTP transport: XML requests and replies, error replies turned into exceptions.
 */
public final class ApiConnection {

    /**
     * Default body type, used only when the caller has not set its own Content-Type.
     */
    private static final String XML_TYPE = "application/xml; charset=UTF-8";

    private final ApiConfig config;
    private final Persister persister;

    /**
     * The persister is built before the bindings because both converters need it; the strategy
     * keeps the registry, so bindings added afterwards still apply to every later read and write.
     */
    ApiConnection(ApiConfig config) {
        this.config = config;
        Registry registry = new Registry();
        persister = new Persister(new RegistryStrategy(registry));
        try {
            registry.bind(MngMetaInfElemList.class, new MngListConverter(persister));
            registry.bind(MngMetaInfElem.class, new MngMetaInfElem.MngMetaInfElemConverter(persister));
        } catch (Exception e) {
            // A binding failure leaves the connection unusable, so construction fails outright.
            throw new IllegalStateException(e);
        }
    }

    public ApiConfig getConfig() {
        return config;
    }

    /**
     * Downloads the elements as one zip and hands each file to the listener. Entry names are
     * relative to the root folder.
     */
    public void downloadFiles(ApiSession session, List<String> paths, TransferListener listener,
        TransferProgressListener progress) throws XmlSerializationException,
        RequestDataValidationException {
        // Validation runs before any connection is opened, so a malformed request never reaches
        // the network.
        List<ZipEntry> entries = new ArrayList<ZipEntry>();
        for (String path : paths) {
            entries.add(new ZipEntry(path));
        }
        ZipRequestData request = new ZipRequestData(entries);
        request.validateRequestData();
        HttpURLConnection conn = open("POST", "/zip", session.validToken());
        boolean anyFile = false;
        try {
            InputStream in = execute(conn, "/zip", xml(request));
            // getContentLength is -1 when the server sends no length.
            progress.onStart(conn.getContentLength());
            ZipInputStream zip = new ZipInputStream(in);
            byte[] buf = new byte[8192];
            java.util.zip.ZipEntry entry;
            // Directory entries are skipped, so an archive of folders alone counts as empty below.
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                anyFile = true;
                String relPath = entry.getName();
                // A null stream means the listener skips this file; its bytes are still read so
                // progress counts them and the zip moves on to the next entry.
                OutputStream out = listener.openOutputStream(relPath, entry.getSize());
                boolean written = out != null;
                int n;
                while ((n = zip.read(buf)) > 0) {
                    progress.onProgress(n);
                    if (written) {
                        try {
                            // After a failed write the stream is closed and reported once, and the
                            // rest of the entry is drained without writing.
                            out.write(buf, 0, n);
                        } catch (IOException e) {
                            written = false;
                            closeQuietly(out);
                            listener.onFileError(relPath);
                        }
                    }
                }
                // Only streams still open are closed here; a stream that failed was already closed
                // above.
                if (written) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        listener.onFileError(relPath);
                    }
                }
            }
            zip.close();
        } catch (IOException e) {
            progress.onFailure();
            throw new NetworkException(e);
        } catch (ApiRuntimeException e) {
            progress.onFailure();
            throw e;
        }
        if (!anyFile) {
            listener.onEmptyFolder();
        }
        progress.onComplete();
    }

    /**
     * Opens a request to baseUrl + pathAndQuery, authorized with the token if one is given.
     */
    HttpURLConnection open(String method, String pathAndQuery, AuthToken token) {
        try {
            // baseUrl is read on every request and is volatile, so a changed address applies to
            // the next request.
            HttpURLConnection conn = (HttpURLConnection) new URL(config.baseUrl + pathAndQuery)
                .openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(config.timeoutMs);
            conn.setReadTimeout(config.timeoutMs);
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", config.userAgent);
            // Requests without a token, such as the mobile calls, carry no Authorization header.
            if (token != null) {
                conn.setRequestProperty("Authorization", token.getAuthorization());
            }
            return conn;
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Sends the body (if any) and returns the reply stream of a 2xx reply; any other reply is
     * thrown as the exception its error code maps to.
     */
    InputStream execute(HttpURLConnection conn, String path, byte[] body) {
        try {
            // A null body sends nothing, which suits GET requests.
            if (body != null) {
                conn.setDoOutput(true);
                // A Content-Type the caller set first, such as a form type, is kept.
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", XML_TYPE);
                }
                // The body is already fully in memory, so it is sent with a fixed Content-Length
                // instead of being buffered again.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // Integer division checks the status class: 204 passes, while 301 or 404 go to error.
            if (status / 100 != 2) {
                // getErrorStream may return null; error then decides by the status alone.
                throw error(status, conn.getErrorStream(), path);
            }
            return conn.getInputStream();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * A request with an optional XML body; the reply is read as the given type (null: ignored).
     */
    <T> T call(String method, String pathAndQuery, AuthToken token,
        Object body, Class<T> type) throws XmlSerializationException {
        HttpURLConnection conn = open(method, pathAndQuery, token);
        return read(execute(conn, pathAndQuery, body == null ? null : xml(body)), pathAndQuery, type);
    }

    /**
     * Reads a reply body as the given type (null: the body is ignored) and closes it.
     */
    <T> T read(InputStream in, String path, Class<T> type) throws XmlSerializationException {
        try {
            // With a null type the body is not parsed, but the finally block still closes it.
            return type == null ? null : persister.read(type, in, false);
        } catch (IOException e) {
            // I/O failures are caught before the general case so they stay network errors rather
            // than parse errors.
            throw new NetworkException(e);
        } catch (Exception e) {
            throw new XmlSerializationException("Unreadable reply to " + path, e);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads the reply root and returns it for a NodeBuilder-style walk.
     */
    static InputNode readNode(InputStream in) throws Exception {
        return NodeBuilder.read(new InputStreamReader(in, "UTF-8"));
    }

    /**
     * Serializing into a byte array gives execute the exact length it needs for fixed-length
     * streaming.
     */
    byte[] xml(Object body) throws XmlSerializationException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(bytes, "UTF-8");
            persister.write(body, writer);
            // Closing the writer flushes the encoder's buffered characters into the byte array.
            writer.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new XmlSerializationException("Cannot write " + body.getClass().getName(), e);
        }
    }

    /**
     * Maps an error reply, &lt;error code message&gt;&lt;details/&gt;&lt;/error&gt;, to its
     * exception.
     */
    RuntimeException error(int status, InputStream body, String path) {
        String code = null;
        String message = "";
        ErrorDetails details = null;
        if (body != null) {
            try {
                InputNode root = readNode(body);
                InputNode codeNode = root.getAttribute("code");
                InputNode messageNode = root.getAttribute("message");
                code = codeNode == null ? null : codeNode.getValue();
                message = messageNode == null ? "" : messageNode.getValue();
                // The code prefix picks the details type: "PLAY3" maps to PlayApiErrorDetails,
                // "MOB2" to RegistrationFailedDetails and "L1" to FailedLinksDetails; other codes
                // have no details element read.
                Class<? extends ErrorDetails> detailsClass = code == null ? null
                    : code.startsWith("PLAY") ? PlayApiErrorDetails.class
                    : code.startsWith("MOB") ? RegistrationFailedDetails.class
                    : code.startsWith("L") ? FailedLinksDetails.class : null;
                InputNode detailsNode = detailsClass == null ? null : root.getNext("details");
                if (detailsNode != null) {
                    details = persister.read(detailsClass, detailsNode, false);
                }
            } catch (Exception e) {
                // no readable error body: the status alone decides
            } finally {
                closeQuietly(body);
            }
        }
        // A 401 or any code starting with "A" is an authorization error; without a code it is
        // reported as "A1".
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || code != null && code.startsWith("A")) {
            return new AuthorizationErrorException(code == null ? "A1" : code, message, status);
        } else if (code == null) {
            return new ServerException(status, message);
        } else if (path.startsWith("/shares/")) {
            return new ShareOperationErrorException(code, message, status);
        } else if (code.startsWith("PLAY")) {
            // These casts match the types picked by the same prefixes above; details stays null
            // when the reply had no details element.
            return new PlayApiErrorException(code, message, status, (PlayApiErrorDetails) details);
        } else if (code.startsWith("MOB")) {
            return new RegistrationFailedErrorException(code, message, status,
                (RegistrationFailedDetails) details);
        } else if (code.startsWith("L")) {
            return new CreateLinkErrorException(code, message, status, (FailedLinksDetails) details);
        }
        return new ApiErrorException(code, message, status, details);
    }

    /**
     * Arguments come in name/value pairs; a pair with a null value is skipped and an unpaired last
     * name is ignored. For example, query("/a", "x", "1", "y", null, "z", "b c") gives
     * "/a?x=1&z=b%20c".
     */
    static String query(String path, String... namesAndValues) {
        StringBuilder str = new StringBuilder(path);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                // The first parameter gets '?' only if the path has none yet; later ones get '&'.
                str.append(str.indexOf("?") < 0 ? '?' : '&').append(namesAndValues[i])
                    .append('=').append(encode(namesAndValues[i + 1]));
            }
        }
        return str.toString();
    }

    static String encode(String value) {
        try {
            // URLEncoder writes spaces as '+' and a literal '+' as "%2B", so the replacement
            // changes only spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Accepts null and ignores any failure to close.
     */
    static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
