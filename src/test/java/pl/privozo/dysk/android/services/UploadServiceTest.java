/*
 * Runs the upload service under Robolectric against a DriveServer that setUp starts and logs into
 * before each test. The test queues a manual upload with no folder and an automatic upload to
 * ROOT. It waits until both files reach the server and checks that only the automatic upload
 * enters the upload history. It then waits until ProxyService's cached tree shows the new files,
 * with the created folder fetched and not dirty.
 */
package pl.privozo.dysk.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import standin.server.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private DriveServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started first because the shared OnetDiscApplication.apiClient logs in
        // against it on the next line, and every later call in the test uses that session.
        server = DriveTestSupport.startServer();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test gets a new server from setUp.
        server.stop();
    }

    private static File localFile(final String name) throws IOException {
        // Writes the UTF-8 bytes of "zawartosc" into the app cache directory, replacing any file
        // of that name, so the server copy can be compared with it.
        final File file = new File(OnetDiscApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("zawartosc".getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void queuedFilesReachServerAndCache() throws IOException {
        final File photo = localFile("foto.jpg");
        // No folder: the default upload folder, made on the server when missing.
        UploadService.uploadFile(photo, null, true);
        final File auto = localFile("auto.jpg");
        UploadService.uploadFiles(new ArrayList<String>(Arrays.asList(auto.getPath())), ROOT);
        // The auto upload counts as finished only when the file exists on the server and
        // FileSkipFilter no longer reports its path as one to skip.
        waitFor(() -> server.exists(LOGIN, ROOT + "/auto.jpg") && !FileSkipFilter.shouldSkip(auto.getPath()));

        // The manual upload is checked only after the wait on the auto upload. Its path shows that
        // the folder it got is Telefon under ROOT.
        assertEquals("zawartosc", new String(server.readFile(LOGIN, ROOT + "/Telefon/foto.jpg"), java.nio.charset.StandardCharsets.UTF_8));
        // Only the auto upload goes to the history.
        assertEquals(Arrays.asList(auto.getPath()), new ArrayList<String>(OnetDiscApplication.getInstance().settings.getAutoUploadHistory()));
        // The cache is fetched again after the uploads; the browser's top level is the own root's content.
        waitFor(() -> ProxyService.getStatus(false).first != null
                && BrowserUtils.findByPath(ProxyService.getStatus(false).first.getElemList(), ROOT + "/auto.jpg") != null);
        // The folder made during the upload has to come back from the refetch with isDirty false
        // and with foto.jpg in its child list.
        final MngMetaInfElem folder = ProxyService.getStatus(false).first.getElemList().getElemByFullName(ROOT + "/Telefon");
        assertNotNull(folder);
        assertFalse(folder.isDirty());
        assertNotNull(folder.getChildElementList().getElemByFullName(ROOT + "/Telefon/foto.jpg"));
    }
}
