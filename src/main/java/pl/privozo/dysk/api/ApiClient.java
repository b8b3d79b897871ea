/*
 * Every request goes through one ApiConnection; after login each one carries session.validToken(),
 * the token that login, authenticate or isActive(true) placed in the ApiSession. Login state is a
 * separate volatile int that setStatus pushes to the registered ErrorListeners. logout and
 * handleAuthorizationError clear the session and the stored token together through dropSession.
 * Upload policy answers come from network flags the app sets. Request methods check names or call
 * validateRequestData before anything is sent.
 */
package pl.privozo.dysk.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import android.net.Uri;

import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.auth.OnetAuthHandler;
import pl.privozo.dysk.api.auth.OnetAuthProvider;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.common.PublicLinkBaseInfo;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.request.CopyRequestData;
import pl.privozo.dysk.api.data.request.CreateDirsRequestData;
import pl.privozo.dysk.api.data.request.CreatePublicLinksRequestData;
import pl.privozo.dysk.api.data.request.MassDeleteRequestData;
import pl.privozo.dysk.api.data.request.MoveRequestData;
import pl.privozo.dysk.api.data.request.ShareFolderRequestData;
import pl.privozo.dysk.api.data.request.UnshareFolderRequestData;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.api.transfer.TransferProgressListener;

/**
 * Client of the drive server: session and login state, the mobile API and every file operation.
 * Network failures come as NetworkException, error replies as ApiErrorException subclasses.
 */
public final class ApiClient {

    /**
     * Shared with mobileApi; its config object is mutable, so setBaseUrl switches both APIs and
     * every reader of connection.getConfig().baseUrl.
     */
    public final ApiConnection connection;
    /** The mobile part (IMSI check and activation, registration). */
    public final MobileApi mobileApi;

    /**
     * One provider serves the session and login alike: it builds the Authorization header and
     * creates and validates tokens.
     */
    private final OnetAuthProvider authProvider = new OnetAuthHandler();
    private final ApiSession session = new ApiSession(authProvider);
    /**
     * Copy-on-write: a listener may add or remove itself while setStatus or
     * handleAuthorizationError iterates, without a ConcurrentModificationException. A listener
     * added twice is kept once.
     */
    private final CopyOnWriteArraySet<ErrorListener> listeners =
        new CopyOnWriteArraySet<ErrorListener>();
    /**
     * Written by the thread running login and read by others, hence volatile; it starts as
     * NOT_LOGGED_IN.
     */
    private volatile int loginState = ApiErrorCodes.NOT_LOGGED_IN;
    private volatile TokenStore tokenStore;
    /**
     * connected starts true and unmetered false. Before the first setNetworkState, canUploadNow is
     * false and allowsUploadFor(0) is true.
     */
    private volatile boolean connected = true;
    private volatile boolean unmetered;

    public ApiClient(ApiConfig config) {
        connection = new ApiConnection(config);
        mobileApi = new MobileApi(connection);
    }

    /** Points the client at another drive server, e.g. "http://127.0.0.1:8080". */
    public void setBaseUrl(String baseUrl) {
        connection.getConfig().baseUrl = baseUrl;
    }

    public void setTokenStore(TokenStore tokenStore) {
        // May stay null; each reader copies it to a local first and skips saving, loading or
        // clearing when it is null.
        this.tokenStore = tokenStore;
    }

    public ApiSession getSession() {
        return session;
    }

    // --- listeners and login state

    public void addErrorListener(ErrorListener listener) {
        listeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        listeners.remove(listener);
    }

    public int getLoginState() {
        return loginState;
    }

    /** Stores the login state and tells every listener. */
    public void setStatus(int status) {
        // Stored before the listeners run, so a listener calling getLoginState sees the new value.
        loginState = status;
        for (ErrorListener listener : listeners) {
            listener.onLoginStateChanged(status);
        }
    }

    /** The login screen is gone: its last state is not replayed to the next one. */
    public void onLoginScreenFinished() {
        // Listeners are not told; only the stored value is reset.
        loginState = ApiErrorCodes.NOT_LOGGED_IN;
    }

    // --- session

    public boolean isAuthenticated() {
        return session.isAuthenticated();
    }

    public boolean authenticate(AuthToken token) {
        return session.authenticate(token);
    }

    /**
     * @param restore whether to restore the saved session when there is none
     */
    public boolean isActive(boolean restore) {
        // Short-circuits: an active session returns true without touching the store, and with
        // restore false nothing is loaded. Otherwise the loaded token goes straight to
        // session.authenticate, whose result is returned.
        TokenStore store = tokenStore;
        return session.isAuthenticated()
            || restore && store != null && session.authenticate(store.load());
    }

    /**
     * Logs in with e-mail and password. The state goes IN_PROGRESS, then SUCCESS, AUTH_FAILED,
     * NO_CONNECTION or SERVER_ERROR; a login cancelled meanwhile is dropped.
     *
     * @param saveCredentials keep the session token in the token store
     * @param autoLogin       ask the server to keep the session for automatic login
     */
    public boolean login(String imsi, String login, boolean saveCredentials, String password,
        boolean autoLogin) {
        // Listeners hear IN_PROGRESS on the calling thread; the request below then blocks that
        // thread.
        setStatus(ApiErrorCodes.IN_PROGRESS);
        AuthToken token = null;
        int result;
        try {
            // The IMSI and both flags go in the query, flags as "1" or "0": saveCredentials true
            // and autoLogin false give remember=1, auto=0. The password travels only in the
            // Authorization header.
            String path = ApiConnection.query("/login", "imsi", imsi, "remember",
                saveCredentials ? "1" : "0", "auto", autoLogin ? "1" : "0");
            // No token exists yet, so the request is opened without one and the header is set by
            // hand from login and password.
            HttpURLConnection conn = connection.open("POST", path, null);
            conn.setRequestProperty("Authorization", authProvider.buildAuthorization(login, password));
            InputStream in = connection.execute(conn, "/login", null);
            try {
                // Takes the reply's "token" node; the stream is closed even when reading or
                // parsing throws.
                token = authProvider.createToken(login,
                    ApiConnection.readNode(in).getNext("token").getValue());
            } finally {
                ApiConnection.closeQuietly(in);
            }
            // A token that fails validation throws into one of the catches below, so result is
            // never SUCCESS for it.
            authProvider.validateToken(token);
            result = ApiErrorCodes.SUCCESS;
        } catch (AuthorizationErrorException e) {
            // Each failure becomes a state code; the plain Exception catch comes last so the
            // narrower types keep their own codes.
            result = ApiErrorCodes.AUTH_FAILED;
        } catch (NetworkException e) {
            result = ApiErrorCodes.NO_CONNECTION;
        } catch (Exception e) {
            result = ApiErrorCodes.SERVER_ERROR;
        }
        // A login cancelled while the request ran (loginState CANCELLED) is dropped: no session,
        // no saved token and no final state for listeners. The lock also makes concurrent login
        // calls apply their results one at a time.
        synchronized (this) {
            if (loginState == ApiErrorCodes.CANCELLED) {
                return false;
            }
            if (result == ApiErrorCodes.SUCCESS) {
                session.authenticate(token);
                TokenStore store = tokenStore;
                // The session is authenticated either way; the token is saved only when asked and
                // a store is set.
                if (saveCredentials && store != null) {
                    store.save(token);
                }
            }
        }
        // Listeners get the final state after the lock is released.
        setStatus(result);
        return result == ApiErrorCodes.SUCCESS;
    }

    /** Ends the session on the server and here. */
    public void logout() {
        // Taken before dropSession so the server can still be told which session to end.
        AuthToken token = session.getToken();
        dropSession();
        // Unlike handleAuthorizationError, logout notifies no listener.
        loginState = ApiErrorCodes.NOT_LOGGED_IN;
        if (token != null) {
            try {
                // Only these two exception types are swallowed, since the local session and stored
                // token are already gone; other runtime exceptions still propagate.
                connection.call("POST", "/logout", token, null, null);
            } catch (XmlSerializationException | ApiRuntimeException ignored) {
                // the local session is gone anyway
            }
        }
    }

    /** The server refused the session: drop it and send listeners UNAUTHORIZED. */
    public void handleAuthorizationError(AuthorizationErrorException e) {
        // The stored token is cleared too, so a later isActive(true) cannot bring back the refused
        // session.
        dropSession();
        loginState = ApiErrorCodes.NOT_LOGGED_IN;
        for (ErrorListener listener : listeners) {
            // UNAUTHORIZED goes through handleError, not onLoginStateChanged.
            listener.handleError(ApiErrorCodes.UNAUTHORIZED);
        }
    }

    private void dropSession() {
        // Session first, then the stored copy; a null store only skips the second step.
        session.invalidate();
        TokenStore store = tokenStore;
        if (store != null) {
            store.clear();
        }
    }

    // --- upload policy

    /** Network state, kept up to date by the app. */
    public void setNetworkState(boolean connected, boolean unmetered) {
        // This is the only writer of both flags read by canUploadNow and allowsUploadFor.
        this.connected = connected;
        this.unmetered = unmetered;
    }

    /** Connected to an unmetered network (Wi-Fi). */
    public boolean canUploadNow() {
        return connected && unmetered;
    }

    /**
     * @param preference 0 or 1: any network, 2: Wi-Fi only, 3: off
     */
    public boolean allowsUploadFor(int preference) {
        // Connected on a metered network: 0 and 1 give true, 2 gives false, and 3 or any other
        // value gives false. Disconnected gives false for every value.
        return connected && (preference == 0 || preference == 1 || preference == 2 && unmetered);
    }

    // --- file tree

    /**
     * @param path  "/" for the whole tree, or a folder
     * @param depth 1: children only, -1: all levels
     */
    public MngFileTreeStatus getFileTree(String path, int depth) throws XmlSerializationException,
        AuthTokenValidationException, FilenameValidationException, PathLengthValidationException {
        // The whole-tree path "/" skips the filename check; any other path is checked before the
        // request.
        if (!"/".equals(path)) {
            Strings.checkFilename(path);
        }
        // For example, the full tree comes from path "/" with depth -1, and one folder's children
        // from that folder with depth 1.
        return connection.call("GET", ApiConnection.query("/tree", "path", path, "depth",
            String.valueOf(depth)), session.validToken(), null, MngFileTreeStatus.class);
    }

    public UserQuotaStatus getUserQuota() throws XmlSerializationException,
        AuthTokenValidationException {
        return connection.call("GET", "/quota", session.validToken(), null, UserQuotaStatus.class);
    }

    /** The files changed last, newest first, as a flat list of full paths. */
    public MngFileTreeStatus getRecentFiles() throws XmlSerializationException,
        AuthTokenValidationException {
        return connection.call("GET", "/recent", session.validToken(), null, MngFileTreeStatus.class);
    }

    /** Elements whose name contains the phrase, as a flat list of full paths. */
    public MngFileTreeStatus search(String phrase) throws XmlSerializationException,
        AuthTokenValidationException, InputDataValidationException {
        // An empty phrase is rejected locally with code V1, without a request.
        if (Strings.isEmpty(phrase)) {
            throw new InputDataValidationException("V1", "Empty search phrase");
        }
        return connection.call("GET", ApiConnection.query("/search", "phrase", phrase),
            session.validToken(), null, MngFileTreeStatus.class);
    }

    public void createDirs(List<String> paths) throws XmlSerializationException,
        AuthTokenValidationException, InputDataValidationException {
        // One DirMetaInfo per path, in order; the batch is validated as a whole and sent in a
        // single POST.
        List<DirMetaInfo> dirs = new ArrayList<DirMetaInfo>();
        for (String path : paths) {
            dirs.add(new DirMetaInfo(path));
        }
        CreateDirsRequestData request = new CreateDirsRequestData(dirs);
        // Invalid data throws here, before anything goes over the network.
        request.validateRequestData();
        connection.call("POST", "/mkdir", session.validToken(), request, null);
    }

    /** Moves or renames; each srcHash is the source's current hash. */
    public void move(List<MoveCopyInfo> items) throws XmlSerializationException,
        AuthTokenValidationException, InputDataValidationException {
        MoveRequestData request = new MoveRequestData(items);
        // Same validate-then-POST pattern as createDirs; no result type is passed, so nothing is
        // returned.
        request.validateRequestData();
        connection.call("POST", "/move", session.validToken(), request, null);
    }

    public void copy(List<MoveCopyInfo> items) throws XmlSerializationException,
        AuthTokenValidationException, InputDataValidationException {
        CopyRequestData request = new CopyRequestData(items);
        request.validateRequestData();
        connection.call("POST", "/copy", session.validToken(), request, null);
    }

    /** Deletes elements; for an incoming share's root it gives up the share. */
    public void delete(List<String> paths) throws XmlSerializationException,
        AuthTokenValidationException, InputDataValidationException {
        // One DeleteInfo per path; all of them go in one POST to /delete.
        List<DeleteInfo> items = new ArrayList<DeleteInfo>();
        for (String path : paths) {
            items.add(new DeleteInfo(path));
        }
        MassDeleteRequestData request = new MassDeleteRequestData(items);
        request.validateRequestData();
        connection.call("POST", "/delete", session.validToken(), request, null);
    }

    // --- transfers

    /**
     * The address a file is downloaded from (with the session's Authorization header).
     */
    public Uri getDownloadUri(String path) {
        // Built from the current baseUrl and carries no token; the caller adds the Authorization
        // header.
        return Uri.parse(ApiConnection.query(connection.getConfig().baseUrl + "/download",
            "path", path));
    }

    /**
     * Writes the file's content to out, reporting progress.
     *
     * @return the file's MIME type
     */
    public String downloadFile(String path, OutputStream out, TransferProgressListener listener)
        throws IOException, AuthTokenValidationException, FilenameValidationException,
        PathLengthValidationException {
        // Checked before the connection is opened.
        Strings.checkFilename(path);
        HttpURLConnection conn = connection.open("GET",
            ApiConnection.query("/download", "path", path), session.validToken());
        try {
            InputStream in = connection.execute(conn, "/download", null);
            try {
                // HttpURLConnection gives -1 when the server sends no length, and the listener
                // receives that value as it is.
                listener.onStart(conn.getContentLength());
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB chunks until end of stream (-1); progress gets each chunk's byte
                // count, not a running total.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    listener.onProgress(n);
                }
            } finally {
                ApiConnection.closeQuietly(in);
            }
        } catch (IOException | RuntimeException e) {
            // The listener hears the failure once, and the exception is rethrown unchanged;
            // onComplete runs only when nothing escaped.
            listener.onFailure();
            throw e;
        }
        listener.onComplete();
        // The reply's Content-Type as sent, or null when the server gave none.
        return conn.getContentType();
    }

    /**
     * Uploads length bytes from in as dir/name.
     *
     * @return the folder's listing with the new file
     */
    public MngFileTreeStatus uploadFile(String dir, String name, InputStream in, long length,
        TransferProgressListener listener) throws IOException, XmlSerializationException,
        AuthTokenValidationException, FilenameValidationException, PathLengthValidationException {
        // The joined path is checked: dir "/Docs" and name "a.txt" give "/Docs/a.txt".
        Strings.checkFilename(dir + "/" + name);
        HttpURLConnection conn = connection.open("PUT",
            ApiConnection.query("/upload", "path", dir, "name", name), session.validToken());
        InputStream reply;
        try {
            conn.setDoOutput(true);
            // Fixed-length streaming sends the body unbuffered and expects exactly length bytes; a
            // stream yielding another count makes the write or the close fail.
            conn.setFixedLengthStreamingMode(length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // onStart gets the declared length, so the listener's percentage is based on it.
            listener.onStart(length);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                listener.onProgress(n);
            }
            // Closing the body stream ends the request before the reply is read.
            out.close();
            reply = connection.execute(conn, "/upload", null);
        } catch (IOException e) {
            listener.onFailure();
            throw new NetworkException(e);
        } catch (RuntimeException e) {
            listener.onFailure();
            throw e;
        }
        // onComplete runs before the reply is parsed, so a parse failure after it never reaches
        // onFailure.
        listener.onComplete();
        return connection.read(reply, "/upload", MngFileTreeStatus.class);
    }

    // --- public links

    /**
     * @return the id of the new link
     */
    public String createPublicLink(String path, boolean isFile) throws XmlSerializationException,
        AuthTokenValidationException, InputDataValidationException {
        List<PublicLinkBaseInfo> items = new ArrayList<PublicLinkBaseInfo>();
        items.add(new PublicLinkBaseInfo(path));
        CreatePublicLinksRequestData request = new CreatePublicLinksRequestData(items);
        request.validateRequestData();
        // The reply lists links; the entry whose name equals the requested path is taken from the
        // file list or the folder list according to isFile.
        PublicLinkListStatus links = connection.call("POST", "/links/create", session.validToken(),
            request, PublicLinkListStatus.class);
        for (PublicLinkInfo link : isFile ? links.getFileLinks() : links.getDirLinks()) {
            if (path.equals(link.getName())) {
                return link.getLinkId();
            }
        }
        // A reply without a matching entry is treated as malformed.
        throw new XmlSerializationException("No link for " + path + " in the reply", null);
    }

    public PublicLinkListStatus getPublicLinks() throws XmlSerializationException,
        AuthTokenValidationException {
        return connection.call("GET", "/links", session.validToken(), null,
            PublicLinkListStatus.class);
    }

    public void cancelPublicLinks(List<String> linkIds) throws XmlSerializationException,
        AuthTokenValidationException, IllegalLinkIdValidationException {
        // Each id is checked, then added as another "link" query parameter; an empty list posts
        // with no ids.
        String path = "/links/cancel";
        for (String linkId : linkIds) {
            Strings.checkLinkId(linkId);
            path = ApiConnection.query(path, "link", linkId);
        }
        connection.call("POST", path, session.validToken(), null, null);
    }

    // --- shares

    public void grantShares(String dir, List<UserPrivilegeInfo> users, String message)
        throws XmlSerializationException, AuthTokenValidationException, FilenameValidationException,
        PathLengthValidationException, InputDataValidationException {
        ShareFolderRequestData request = new ShareFolderRequestData(dir, users, message);
        // The request object checks its own fields before the POST.
        request.validateRequestData();
        connection.call("POST", "/shares/grant", session.validToken(), request, null);
    }

    public void revokeShares(String dir, List<UserInfo> users) throws XmlSerializationException,
        AuthTokenValidationException, FilenameValidationException, PathLengthValidationException,
        InputDataValidationException {
        UnshareFolderRequestData request = new UnshareFolderRequestData(dir, users);
        request.validateRequestData();
        connection.call("POST", "/shares/revoke", session.validToken(), request, null);
    }
}
