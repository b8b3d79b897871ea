/*
 * Drives ApiClient end to end against a DriveServer that setUp starts with two accounts. The tests
 * cover login with token saving and restoring, logout, failure states, the file tree, quota and
 * search, downloads and uploads with progress, folder moves and copies, public links, shares
 * between the two accounts, parsing of user elements and zip download of folders. The client from
 * setUp records every login state and error code into states. Most tests instead use a second
 * client from login(), which has no recorder.
 */
package pl.privozo.dysk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeState;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.links.CreateLinkErrorException;
import pl.privozo.dysk.api.exception.apierror.shares.ShareOperationErrorException;
import pl.privozo.dysk.api.transfer.TransferListener;
import pl.privozo.dysk.api.transfer.TransferProgressListener;
import pl.privozo.dysk.api.util.HashCalculator;
import standin.server.DriveServer;

/**
 * The client's remote operations against the stand-in drive server.
 */
public class ApiClientTest {

    /**
     * The top-level folder that each account's files live under; server paths in the tests are
     * built on it.
     */
    private static final String ROOT = "/Sky Moje Dokumenty";
    private static final String ME = "ala@example.com";
    private static final String BOB = "bob@example.com";

    private DriveServer server;
    private ApiClient client;
    private final List<Integer> states = new ArrayList<Integer>();
    /**
     * Login states are stored as given and error codes negated, so both share one list. A value
     * such as -UNAUTHORIZED means handleError was called, not a state change.
     */
    private final ErrorListener recorder = new ErrorListener() {
        @Override
        public void onLoginStateChanged(int status) {
            states.add(status);
        }

        @Override
        public void handleError(int errorCode) {
            states.add(-errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new DriveServer().start();
        server.addAccount(ME, "kot123");
        server.addAccount(BOB, "pies456");
        // The config URL uses the reserved .invalid domain, which never resolves. setBaseUrl then
        // points the client at the running server, so every request goes there.
        client = new ApiClient(new ApiConfig("http://unused.invalid", "test-agent", 5000));
        client.setBaseUrl(server.url());
        client.addErrorListener(recorder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a separate client aimed straight at the server, without the recorder. It fails the
     * test at once if login returns false.
     */
    private ApiClient login(String email, String password) {
        ApiClient c = new ApiClient(new ApiConfig(server.url(), "test-agent", 5000));
        assertTrue(c.login(null, email, false, password, true));
        return c;
    }

    @Test
    public void loginSavesTokenAndLogoutEndsSession() throws Exception {
        final AuthToken[] saved = new AuthToken[1];
        // An in-memory TokenStore kept in a one-element array so the anonymous class can change
        // it. The test can then see exactly what login saves and what logout clears.
        client.setTokenStore(new TokenStore() {
            public void save(AuthToken token) { saved[0] = token; }
            public AuthToken load() { return saved[0]; }
            public void clear() { saved[0] = null; }
        });
        assertTrue(client.login(null, ME, true, "kot123", true));
        // A successful login reports IN_PROGRESS and then SUCCESS, in that order, with no error
        // codes in between.
        assertEquals(Arrays.asList(ApiErrorCodes.IN_PROGRESS, ApiErrorCodes.SUCCESS), states);
        assertTrue(client.isAuthenticated());
        assertEquals(client.getSession().getToken(), saved[0]);
        assertEquals(ME, saved[0].getUserAcctName());

        // a new client restores the saved session and the server accepts it
        ApiClient restored = new ApiClient(new ApiConfig(server.url(), "ua", 5000));
        // This client never logs in. Its store only loads the saved token and ignores save and
        // clear, so isActive(true) can succeed only by reusing the first client's session.
        restored.setTokenStore(new TokenStore() {
            public void save(AuthToken token) { }
            public AuthToken load() { return saved[0]; }
            public void clear() { }
        });
        assertTrue(restored.isActive(true));
        assertNotNull(restored.getUserQuota());
        restored.addErrorListener(recorder);

        // Logging out the first client also ends the session on the server. The restored client's
        // next getUserQuota shows this by throwing AuthorizationErrorException.
        client.logout();
        assertNull(saved[0]);
        assertFalse(client.isAuthenticated());
        try {
            restored.getUserQuota();
            fail();
        } catch (AuthorizationErrorException e) {
            // The recorder was added to restored only after its successful calls. The final
            // -UNAUTHORIZED entry and the unauthenticated state therefore both come from this
            // handler call.
            restored.handleAuthorizationError(e);
        }
        assertFalse(restored.isAuthenticated());
        assertEquals(-ApiErrorCodes.UNAUTHORIZED, (int) states.get(states.size() - 1));
    }

    @Test
    public void loginFailuresSetState() throws Exception {
        // A wrong password gives AUTH_FAILED as the login state rather than an exception.
        assertFalse(client.login(null, ME, false, "wrong1", true));
        assertEquals(ApiErrorCodes.AUTH_FAILED, client.getLoginState());
        assertFalse(client.isAuthenticated());

        // cancelled while in progress: the result is dropped
        ErrorListener canceller = new ErrorListener() {
            @Override
            public void onLoginStateChanged(int status) {
                // Setting CANCELLED from inside the IN_PROGRESS callback makes login return false
                // even though the password is right.
                if (status == ApiErrorCodes.IN_PROGRESS) {
                    client.setStatus(ApiErrorCodes.CANCELLED);
                }
            }
        };
        client.addErrorListener(canceller);
        assertFalse(client.login(null, ME, false, "kot123", true));
        assertFalse(client.isAuthenticated());
        assertEquals(ApiErrorCodes.CANCELLED, client.getLoginState());
        // Removed so that the next login is not cancelled too, which would hide the NO_CONNECTION
        // state.
        client.removeErrorListener(canceller);

        // freePort returns a port that nothing listens on, so the connection is refused and login
        // reports NO_CONNECTION instead of throwing.
        client.setBaseUrl("http://127.0.0.1:" + freePort());
        assertFalse(client.login(null, ME, false, "kot123", true));
        assertEquals(ApiErrorCodes.NO_CONNECTION, client.getLoginState());
    }

    @Test(expected = NetworkException.class)
    public void refusedConnectionIsNetworkException() throws Exception {
        ApiClient c = login(ME, "kot123");
        // The same refused port, but on a data call after login: here the failure surfaces as a
        // thrown NetworkException, not as a state.
        c.setBaseUrl("http://127.0.0.1:" + freePort());
        c.getPublicLinks();
    }

    @Test
    public void treeQuotaAndSearch() throws Exception {
        server.putFile(ME, ROOT + "/docs/notatka.txt", "ala ma kota".getBytes(StandardCharsets.UTF_8));
        server.putFile(ME, ROOT + "/zdjecie.jpg", new byte[1000]);
        ApiClient c = login(ME, "kot123");

        // Depth -1 from "/" returns the whole tree, with ROOT as a top-level element and nested
        // child lists whose elements link back to their parents.
        MngMetaInfElemList top = c.getFileTree("/", -1).getElemList();
        MngMetaInfElem root = top.getElemByFullName(ROOT);
        assertTrue(root.isDir());
        MngMetaInfElem docs = root.getChildElementList().getElemByFullName(ROOT + "/docs");
        MngMetaInfElem note = docs.getChildElementList().getElemByFullName(ROOT + "/docs/notatka.txt");
        assertTrue(note.isFile());
        assertEquals(docs, note.getParentElem());
        // 11 is the byte length of "ala ma kota" in UTF-8.
        assertEquals(Long.valueOf(11), note.getLongProperty(MngMetaInfElem.PROPERTY_SIZE));
        File local = File.createTempFile("note", ".txt");
        Files.write(local.toPath(), "ala ma kota".getBytes(StandardCharsets.UTF_8));
        // The server's hash property equals what HashCalculator computes for a local file with the
        // same bytes.
        assertEquals(HashCalculator.getInstance().calculate(local), note.getStringProperty("hash"));

        // one level: the folder's children without their own lists
        MngMetaInfElemList children = c.getFileTree(ROOT, 1).getElemList();
        // Two entries, docs and zdjecie.jpg. At depth 1 neither gets a child list.
        assertEquals(2, children.getCount());
        assertNull(children.getElemByFullName(ROOT + "/docs").getChildElementList());

        // Used space is the two file sizes added up, 11 + 1000 = 1011 bytes. The total is 1L << 30
        // bytes.
        assertEquals(1011, c.getUserQuota().getUsedSpace());
        assertEquals(1L << 30, c.getUserQuota().getTotalSpace());

        // The upper-case query still matches notatka.txt, and only that file comes back, not its
        // folder.
        MngMetaInfElemList found = c.search("NOTA").getElemList();
        assertEquals(1, found.getElements().size());
        assertNotNull(found.getElemByFullName(ROOT + "/docs/notatka.txt"));
    }

    @Test
    public void downloadFile() throws Exception {
        byte[] content = new byte[20000];
        Arrays.fill(content, (byte) 7);
        server.putFile(ME, ROOT + "/a.txt", content);
        ApiClient c = login(ME, "kot123");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Progress progress = new Progress();
        // downloadFile returns the MIME type the server reports for the file.
        assertEquals("text/plain", c.downloadFile(ROOT + "/a.txt", out, progress));
        assertArrayEquals(content, out.toByteArray());
        // Progress logs the total from onStart, and at onComplete the sum of the onProgress
        // deltas. Both are 20000, so every byte was reported.
        assertEquals("start20000 done20000 complete", progress.toString());
        // The path goes into a query parameter with slashes encoded as %2F and spaces as %20.
        assertEquals(c.getDownloadUri(ROOT + "/a.txt").toString(),
            server.url() + "/download?path=%2FSky%20Moje%20Dokumenty%2Fa.txt");

        try {
            // A new Progress is assigned inline so the catch block checks only this call's log.
            // The log is exactly "failure", so onStart never ran for the missing file.
            c.downloadFile(ROOT + "/b.txt", out, progress = new Progress());
            fail();
        } catch (ApiErrorException e) {
            assertEquals("F2", e.getErrorCode());
            assertEquals("failure", progress.toString());
        }

    }

    @Test
    public void uploadStoresFile() throws Exception {
        server.putFolder(ME, ROOT + "/x");
        ApiClient c = login(ME, "kot123");
        byte[] photo = "jpeg".getBytes(StandardCharsets.UTF_8);
        Progress progress = new Progress();
        // Returns the server's listing after the upload, and the test reads the MIME type the
        // server gave p.jpg from it.
        MngFileTreeStatus listed = c.uploadFile(ROOT + "/x", "p.jpg", new ByteArrayInputStream(photo),
            photo.length, progress);
        // "jpeg" is four bytes, so both the total and the summed deltas are 4.
        assertEquals("start4 done4 complete", progress.toString());
        assertArrayEquals(photo, server.readFile(ME, ROOT + "/x/p.jpg"));
        assertEquals("image/jpeg", listed.getElemList().getElemByFullName(ROOT + "/x/p.jpg")
            .getStringProperty(MngMetaInfElem.PROPERTY_MIME));

        try {
            // Uploading into a folder that does not exist fails with P1, the same code createDirs
            // gets below for a missing parent.
            c.uploadFile(ROOT + "/none", "q.jpg", new ByteArrayInputStream(photo), photo.length, progress);
            fail();
        } catch (ApiErrorException e) {
            assertEquals("P1", e.getErrorCode());
        }
        // A 5-byte quota is below the 4 bytes already stored plus 4 more (8 in all), so the second
        // upload fails with Q1.
        server.setQuota(ME, 5);
        try {
            c.uploadFile(ROOT + "/x", "q.jpg", new ByteArrayInputStream(photo), photo.length, progress);
            fail();
        } catch (ApiErrorException e) {
            assertEquals("Q1", e.getErrorCode());
        }
    }

    @Test
    public void folderOperations() throws Exception {
        server.putFile(ME, ROOT + "/a/f.txt", new byte[]{1, 2});
        ApiClient c = login(ME, "kot123");
        // b comes before b/c in the list. Since a missing parent fails with P1, as shown at the
        // end of this test, this order is what lets b/c find its parent.
        c.createDirs(Arrays.asList(ROOT + "/b", ROOT + "/b/c"));
        assertTrue(server.exists(ME, ROOT + "/b/c"));

        // A move needs the source's hash, so it is read from a one-level listing first. The copy
        // below passes null instead.
        MngMetaInfElem a = c.getFileTree(ROOT, 1).getElemList().getElemByFullName(ROOT + "/a");
        c.move(Collections.singletonList(new MoveCopyInfo(ROOT + "/a", ROOT + "/b/a2",
            a.getStringProperty("hash"))));
        assertFalse(server.exists(ME, ROOT + "/a"));
        // Moving a folder carries its contents along, so f.txt is now under the new name a2.
        assertArrayEquals(new byte[]{1, 2}, server.readFile(ME, ROOT + "/b/a2/f.txt"));

        c.copy(Collections.singletonList(new MoveCopyInfo(ROOT + "/b/a2/f.txt", ROOT + "/g.txt", null)));
        assertArrayEquals(new byte[]{1, 2}, server.readFile(ME, ROOT + "/g.txt"));

        // One call deletes several paths, including a folder together with everything in it.
        c.delete(Arrays.asList(ROOT + "/b", ROOT + "/g.txt"));
        assertFalse(server.exists(ME, ROOT + "/b"));
        assertFalse(server.exists(ME, ROOT + "/g.txt"));

        try {
            c.createDirs(Collections.singletonList(ROOT + "/none/d"));
            fail();
        } catch (ApiErrorException e) {
            assertEquals("P1", e.getErrorCode());
        }
    }

    @Test
    public void publicLinks() throws Exception {
        server.putFile(ME, ROOT + "/a/f.txt", new byte[]{1});
        ApiClient c = login(ME, "kot123");
        // The boolean selects the kind of link: true for the file and false for the folder.
        // getPublicLinks returns the two kinds in separate lists.
        String fileLink = c.createPublicLink(ROOT + "/a/f.txt", true);
        String dirLink = c.createPublicLink(ROOT + "/a", false);

        PublicLinkListStatus links = c.getPublicLinks();
        assertEquals(fileLink, links.getFileLinks().get(0).getLinkId());
        assertEquals(ROOT + "/a", links.getDirLinks().get(0).getName());

        // Both links are cancelled in one call. Cancelling an already cancelled id afterwards
        // fails with L.
        c.cancelPublicLinks(Arrays.asList(fileLink, dirLink));
        assertTrue(c.getPublicLinks().getFileLinks().isEmpty());
        try {
            c.cancelPublicLinks(Collections.singletonList(fileLink));
            fail();
        } catch (ApiErrorException e) {
            assertEquals("L", e.getErrorCode());
        }
        try {
            // Linking a missing path throws CreateLinkErrorException, whose details list each
            // failed path, here with status -1.
            c.createPublicLink(ROOT + "/gone.txt", true);
            fail();
        } catch (CreateLinkErrorException e) {
            assertEquals("L1", e.getErrorCode());
            assertEquals(-1, e.getDetails().getFailedList().get(0).getStatusCode());
        }
    }

    @Test
    public void sharesGrantAndRevoke() throws Exception {
        server.putFile(ME, ROOT + "/wspolny/f.txt", new byte[]{5});
        ApiClient c = login(ME, "kot123");
        // Grants read access, UserPrivilegesType.r, to the second account, together with a
        // message.
        c.grantShares(ROOT + "/wspolny", Collections.singletonList(
            new UserPrivilegeInfo(BOB, UserPrivilegesType.r)), "zobacz");

        MngMetaInfElem out = c.getFileTree(ROOT, 1).getElemList().getElemByFullName(ROOT + "/wspolny");
        assertTrue(out.isOutgoingShare());
        // On an outgoing share the users property holds UserPrivilegeState objects with a name and
        // privileges.
        UserPrivilegeState user = (UserPrivilegeState) ((List<?>) out.getProperty("users")).get(0);
        assertEquals(BOB, user.getName());
        assertEquals(UserPrivilegesType.r, user.getPrivileges());

        ApiClient bob = login(BOB, "pies456");
        // The receiving account sees the share at its own top level as /wspolny, not under ROOT.
        // It is marked incoming and carries the owner and the privileges as strings.
        MngMetaInfElem in = bob.getFileTree("/", -1).getElemList().getElemByFullName("/wspolny");
        assertTrue(in.isIncomingShare());
        assertEquals(ME, in.getStringProperty("owner"));
        assertEquals("r", in.getStringProperty("privileges"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bob.downloadFile("/wspolny/f.txt", bytes, new Progress());
        assertArrayEquals(new byte[]{5}, bytes.toByteArray());
        try {
            // Read access lets the download through but refuses a new folder inside the share,
            // with S1.
            bob.createDirs(Collections.singletonList("/wspolny/nowy"));
            fail();
        } catch (ApiErrorException e) {
            assertEquals("S1", e.getErrorCode());
        }

        c.revokeShares(ROOT + "/wspolny", Collections.singletonList(new UserInfo(BOB)));
        // Once revoked, the share is gone from the other account's tree. Revoking it again throws
        // ShareOperationErrorException with S2.
        assertNull(bob.getFileTree("/", -1).getElemList().getElemByFullName("/wspolny"));
        try {
            c.revokeShares(ROOT + "/wspolny", Collections.singletonList(new UserInfo(BOB)));
            fail();
        } catch (ShareOperationErrorException e) {
            assertEquals("S2", e.getErrorCode());
        }
    }

    @Test
    public void usersWithoutDirectionAreReadAsUserInfo() throws Exception {
        String xml = "<response><elements size=\"1\" totalCount=\"1\"><element name=\"/d\"><users><user name=\""
            + BOB + "\"/></users></element></elements></response>";
        // Parses the XML through the client's connection without any server call. A user element
        // with only a name is read as plain UserInfo, not UserPrivilegeState.
        MngFileTreeStatus tree = client.connection.read(new ByteArrayInputStream(xml.getBytes()), "/", MngFileTreeStatus.class);
        List<?> users = (List<?>) tree.getElemList().getElements().get(0).getProperty("users");
        assertEquals(BOB, ((UserInfo) users.get(0)).getName());
    }

    @Test
    public void zipDownloadOfFolders() throws Exception {
        server.putFile(ME, ROOT + "/d/x.txt", new byte[]{1, 2, 3});
        server.putFile(ME, ROOT + "/d/e/y.txt", new byte[]{4});
        server.putFolder(ME, ROOT + "/empty");
        ApiClient c = login(ME, "kot123");

        Saved files = new Saved();
        Progress progress = new Progress();
        // downloadFiles hands each zip entry to the TransferListener with a path relative to ROOT,
        // such as d/x.txt and d/e/y.txt.
        c.connection.downloadFiles(c.getSession(), Collections.singletonList(ROOT + "/d"), files, progress);
        assertArrayEquals(new byte[]{1, 2, 3}, files.saved.get("d/x.txt").toByteArray());
        assertArrayEquals(new byte[]{4}, files.saved.get("d/e/y.txt").toByteArray());
        // done4 is 3 + 1, the bytes of both files together.
        assertTrue(progress.toString().endsWith("done4 complete"));
        assertFalse(files.empty);

        // The same Saved is reused. For a folder with no files, onEmptyFolder is called and sets
        // empty.
        c.connection.downloadFiles(c.getSession(), Collections.singletonList(ROOT + "/empty"), files, progress);
        assertTrue(files.empty);
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port. Closing the socket leaves nothing
        // listening there, so later connections to that port are refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Records the calls it gets, in short. */
    static final class Progress implements TransferProgressListener {
        /**
         * Only onStart, onComplete, onCancel and onFailure write to the log. onProgress only adds
         * to done, which onComplete then prints.
         */
        private final StringBuilder log = new StringBuilder();
        private long done;

        public void onStart(long total) { log.append("start").append(total).append(' '); }
        public void onProgress(long delta) { done += delta; }
        public void onComplete() { log.append("done").append(done).append(" complete"); }
        public void onCancel() { log.append("cancel"); }
        public void onFailure() { log.append("failure"); }

        @Override
        public String toString() {
            return log.toString();
        }
    }

    /**
     * Keeps each zip entry's bytes in memory under its relative path. Any per-file error fails the
     * test at once.
     */
    static final class Saved implements TransferListener {
        final Map<String, ByteArrayOutputStream> saved = new HashMap<String, ByteArrayOutputStream>();
        boolean empty;

        public OutputStream openOutputStream(String relPath, long size) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            saved.put(relPath, out);
            return out;
        }

        public void onFileError(String relPath) { fail(relPath); }
        public void onEmptyFolder() { empty = true; }
    }
}
