/*
 * Tests sharing files and text into the app by checking the bytes that arrive on DriveServer.
 * setUp starts the server and stores the login with auto upload already confirmed, so the main
 * screen does not show its first-start prompt. It also logs in before any share screen opens. Each
 * share opens ShareActivity through open, which waits until the chooser fragment has a current
 * path, and then presses the yes button. waitFor polls the server because the uploads finish in
 * the background.
 */
package pl.privozo.dysk.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.ChooserFragment;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * Sharing into the app: files and text sent to it end up on the stand-in drive server in the
 * folder chosen in the chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class ShareIntoAppTest {
    private DriveServer server;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        OnetDiscApplication.getInstance().settings.prefs.edit().putString("login", LOGIN)
                .putBoolean("autoupload_confirmed", true).commit();
        // Login must succeed here, since ShareActivity uploads with this session.
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharedStreamsAreUploadedToChosenFolder() throws Exception {
        final Uri one = Uri.fromFile(write("umowa.pdf", new byte[]{1, 2}));
        final Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, one);
        // the main screen already runs (singleTask): the share arrives as a new intent
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the share to the activity that is already running. That activity
        // forwards it, so the next started activity must be ShareActivity.
        main.newIntent(send);
        final Intent forwarded = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), forwarded.getComponent().getClassName());
        final ShareActivity share = open(forwarded);
        // Choosing ROOT/Zdjecia makes it the upload target, so the file is expected at
        // ROOT/Zdjecia/umowa.pdf.
        chooser(share).onPathAction(ROOT + "/Zdjecia", 0);
        share.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> server.readFile(LOGIN, ROOT + "/Zdjecia/umowa.pdf") != null);
        assertArrayEquals(new byte[]{1, 2}, server.readFile(LOGIN, ROOT + "/Zdjecia/umowa.pdf"));
        // The share screen finishes once its upload has been sent.
        assertTrue(share.isFinishing());

        final ArrayList<Uri> two = new ArrayList<>();
        two.add(Uri.fromFile(write("a.png", new byte[]{3})));
        two.add(Uri.fromFile(write("b.png", new byte[]{4, 5})));
        // No folder is chosen this time, so both files go to ROOT, where the chooser starts.
        final ShareActivity multiple = open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        multiple.findViewById(R.id.yes_btn).performClick();
        // Both files must exist before the bytes are compared; their upload order is not assumed.
        waitFor(() -> server.readFile(LOGIN, ROOT + "/b.png") != null && server.readFile(LOGIN, ROOT + "/a.png") != null);
        assertArrayEquals(new byte[]{3}, server.readFile(LOGIN, ROOT + "/a.png"));
        assertArrayEquals(new byte[]{4, 5}, server.readFile(LOGIN, ROOT + "/b.png"));
    }

    @Test
    public void sharedTextIsUploadedAsTxtUnderTheGivenName() throws Exception {
        final ShareActivity share = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Zakupy").putExtra(Intent.EXTRA_TEXT, "mleko, chleb"));
        share.findViewById(R.id.yes_btn).performClick();
        // Text needs a file name first: pressing yes opens a naming dialog, which is prefilled
        // with default_txt_share_name.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.name_et);
        assertEquals(share.getString(R.string.default_txt_share_name), name.getText().toString());
        name.setText("lista.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        waitFor(() -> server.readFile(LOGIN, ROOT + "/lista.txt") != null);
        // The uploaded text joins subject and body with a newline, so "Zakupy" and "mleko, chleb"
        // become "Zakupy\nmleko, chleb" in UTF-8.
        assertArrayEquals("Zakupy\nmleko, chleb".getBytes("UTF-8"), server.readFile(LOGIN, ROOT + "/lista.txt"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareWithoutContentOrLoopedIsRefusedWithToast() {
        // A text/plain share with no EXTRA_TEXT and no stream is refused with the
        // unsupported_share toast.
        final ShareActivity empty = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        waitFor(() -> true);
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.unsupported_share), ShadowToast.getTextOfLatestToast());

        // An intent that carries LOOP_MARKER_KEY is refused with the looped_share toast even
        // though it has text.
        final ShareActivity looped = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "x").putExtra(ShareActivity.LOOP_MARKER_KEY, ShareActivity.LOOP_MARKER_KEY)).setup().get();
        waitFor(() -> true);
        assertTrue(looped.isFinishing());
        // The string is looked up through the first activity; both activities read the same app
        // resources.
        assertEquals(empty.getString(R.string.looped_share), ShadowToast.getTextOfLatestToast());
    }

    private static File write(final String name, final byte[] content) throws Exception {
        // The files live in the public Downloads directory, and the file: URIs built from them
        // point there.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static ShareActivity open(final Intent intent) {
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Waits until the chooser has a current path, so onPathAction and button clicks act on a
        // loaded folder. If the fragment were absent, chooser would return null and the condition
        // would throw.
        waitFor(() -> chooser(share).getCurrentPath() != null);
        return share;
    }

    private static ChooserFragment chooser(final ShareActivity share) {
        // The cast yields null when no fragment holds chooser_fragment.
        return (ChooserFragment) share.getSupportFragmentManager().findFragmentById(R.id.chooser_fragment);
    }
}
