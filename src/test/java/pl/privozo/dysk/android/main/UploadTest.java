/*
 * Tests the upload paths of the main screen against a DriveServer: a camera shot after the storage
 * permission is granted, photos ticked in the gallery picker, files ticked in the file picker, and
 * a queued upload cancelled from its row. Each test triggers an action and takes the activity
 * Robolectric recorded as started for a result. It then plays the picker or camera part itself and
 * returns the result to the app. The helpers read the browser's list through the adapter behind
 * its header wrapper: items copies the rows, pending counts those FileHelper reports as pending,
 * and progress reads the first notification's progress. Two tests hold the server's monitor so
 * they can check uploads while they are still queued.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.technotalkative.multiphotoselect.MultiPhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.IntentFilterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.TestMediaStore;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * Uploads from the main screen against the stand-in drive server: camera, gallery, file picker,
 * and cancelling a queued upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class UploadTest {
    private DriveServer server;
    private MainActivity activity;
    private FileBrowserFragment browser;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        // The media store helper is installed before the activity exists, so the gallery picker
        // later reads the files added through it.
        TestMediaStore.install();
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        // The login name goes into preferences before the API login and before the activity is
        // built.
        app.settings.prefs.edit().putString("login", LOGIN).putBoolean("autoupload_confirmed", true).commit();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        browser = (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The root starts with two items, and later counts build on this: 4 after the gallery, 6
        // after the file picker, and 3 after the single upload in the cancel test.
        waitFor(() -> items().size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cameraPhotoAfterStoragePermissionGoesToCurrentFolderAndCameraReopens() throws Exception {
        final ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shot");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        final IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category gives the camera
        // intent something to resolve to.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);

        final ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.bottom_camera_btn).performClick();
        // Without the storage permission the first tap records one start for a result, with code
        // 2, and no camera start.
        assertEquals(2, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow grants the permission first, then the result is delivered with the same code
        // 2, and after that the browser launches the camera with code 6.
        browser.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        final ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(6, shot.requestCode);
        // The photo path comes from EXTRA_OUTPUT; the test writes the bytes the camera would have
        // saved there.
        final File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        final byte[] content = "zdjecie z aparatu".getBytes("UTF-8");
        Files.write(photo.toPath(), content);
        // A null data intent is enough, because the app reads the file it named itself.
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);

        // readFile returns null until the upload lands, so the poll ends once the file exists
        // under its local name in ROOT.
        waitFor(() -> server.readFile(LOGIN, ROOT + "/" + photo.getName()) != null);
        assertArrayEquals(content, server.readFile(LOGIN, ROOT + "/" + photo.getName()));
        // A successful upload relaunches the camera, checked here through the next recorded start.
        final ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());

        // upload choice "Wi-Fi only" on the (metered) mobile network: the next photo stays on the device
        OnetDiscApplication.getInstance().settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, 2);
        final File kept = new File(((Uri) next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(kept.toPath(), content);
        shadow.receiveResult(next.intent, Activity.RESULT_OK, null);
        // While the photo is held back, the camera is not reopened.
        assertNull(shadow.getNextStartedActivityForResult());
        // The always-true wait gives the app a pass to act before the server is checked for the
        // file's absence.
        waitFor(() -> true);
        assertNull(server.readFile(LOGIN, ROOT + "/" + kept.getName()));

        // the phone joins Wi-Fi while the app runs: the next photo goes out and the camera reopens
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The camera is started again by hand, because the held-back photo did not reopen it.
        activity.findViewById(R.id.bottom_camera_btn).performClick();
        final ShadowActivity.IntentForResult onWifi = shadow.getNextStartedActivityForResult();
        final File sent = new File(((Uri) onWifi.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(sent.toPath(), content);
        shadow.receiveResult(onWifi.intent, Activity.RESULT_OK, null);
        // On Wi-Fi the same setting lets the upload through, and the camera reopens after it.
        waitFor(() -> server.readFile(LOGIN, ROOT + "/" + sent.getName()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void galleryAndFilePickerUploadEveryFileShowingPendingRowsAndProgress() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The gallery files sit under DCIM/Camera, which is why their labels below end in
        // "(Camera)".
        final File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        final long now = System.currentTimeMillis();
        // Both images share one timestamp and type; their contents, 1 and 2 bytes long, are
        // compared on the server afterwards.
        TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dcim, "a.jpg"), new byte[]{1}, now, "image/jpeg");
        TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dcim, "b.jpg"), new byte[]{2, 3}, now, "image/jpeg");
        final File docs = new File(Environment.getExternalStorageDirectory(), "Dokumenty");
        docs.mkdirs();
        Files.write(new File(docs, "c.txt").toPath(), "tekst".getBytes("UTF-8"));
        Files.write(new File(docs, "d.pdf").toPath(), new byte[]{9, 8, 7});

        // Menu position 1 is the gallery, requested with code 4; position 2 is the file picker,
        // requested with code 5.
        final ShadowActivity.IntentForResult gallery = openAddMenuItem(1);
        assertEquals(4, gallery.requestCode);
        final Activity photos = Robolectric.buildActivity(MultiPhotoSelectActivity.class, gallery.intent).setup().get();
        tick(photos, R.id.mps_list, "a.jpg (Camera)");
        tick(photos, R.id.mps_list, "b.jpg (Camera)");
        photos.findViewById(R.id.mps_ok_btn).performClick();
        final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The checks inside expect both rows still pending, with the notification at 100, while
        // this thread holds the server's monitor; once the block exits the uploads must finish.
        synchronized (server) {
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
            waitFor(() -> pending() == 2 && progress(notifications) == 100);
        }
        // Once both uploads land, the pending rows give way to real ones: 2 + 2 = 4 items.
        waitFor(() -> pending() == 0 && items().size() == 4);
        assertArrayEquals(new byte[]{1}, server.readFile(LOGIN, ROOT + "/a.jpg"));
        assertArrayEquals(new byte[]{2, 3}, server.readFile(LOGIN, ROOT + "/b.jpg"));
        // No notification remains after the uploads end.
        assertEquals(0, shadowOf(notifications).size());

        final ShadowActivity.IntentForResult picker = openAddMenuItem(2);
        assertEquals(5, picker.requestCode);
        final Activity files = Robolectric.buildActivity(IntentFilterActivity.class, picker.intent).setup().get();
        // The folder row is ticked first, because c.txt and d.pdf exist only inside it, and the
        // next two ticks must find them in the list.
        tick(files, R.id.oi_list, "Dokumenty/");
        tick(files, R.id.oi_list, "c.txt");
        tick(files, R.id.oi_list, "d.pdf");
        files.findViewById(R.id.oi_ok_btn).performClick();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        // 4 + 2 = 6 items once both picked files are on the server.
        waitFor(() -> pending() == 0 && items().size() == 6);
        assertArrayEquals("tekst".getBytes("UTF-8"), server.readFile(LOGIN, ROOT + "/c.txt"));
        assertArrayEquals(new byte[]{9, 8, 7}, server.readFile(LOGIN, ROOT + "/d.pdf"));
    }

    @Test
    public void cancelledQueuedUploadNeverReachesServer() throws Exception {
        final File dir = activity.getCacheDir();
        Files.write(new File(dir, "e.txt").toPath(), new byte[]{5});
        Files.write(new File(dir, "f.txt").toPath(), new byte[]{6});
        final ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(dir, "e.txt").getPath());
        paths.add(new File(dir, "f.txt").getPath());
        synchronized (server) {
            // The result is fed straight to the browser with code 5, the file picker's request
            // code, and no picker runs; the local paths go in the selected_files extra.
            browser.onActivityResult(5, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_files", paths));
            waitFor(() -> pending() == 2);
            // Row order is not assumed; the f.txt row is found by its path.
            final int row = items().indexOf(items().stream().filter(i -> i.path.endsWith("/f.txt")).findFirst().get());
            adapter().getView(row, null, (AbsListView) activity.findViewById(R.id.list)).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // Confirming the dialog cancels that queued upload; one pending row remains, and a
            // toast names f.txt.
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
            waitFor(() -> pending() == 1);
            assertEquals(activity.getString(R.string.upload_file_msg_panel_txt, "f.txt"), ShadowToast.getTextOfLatestToast());
        }
        // After the monitor is released only e.txt lands, giving 2 + 1 = 3 items, and f.txt is
        // never created.
        waitFor(() -> pending() == 0 && items().size() == 3);
        assertArrayEquals(new byte[]{5}, server.readFile(LOGIN, ROOT + "/e.txt"));
        assertFalse(server.exists(LOGIN, ROOT + "/f.txt"));
    }

    private ShadowActivity.IntentForResult openAddMenuItem(final int position) {
        activity.findViewById(R.id.bottom_add_btn).performClick();
        waitFor(() -> true);
        final ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The menu is the latest dialog's list, and the click uses the position alone, with no row
        // view.
        menu.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void tick(final Activity picker, final int listId, final String label) {
        final ListView list = picker.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Only the first matching row is clicked; a missing label fails the test with the
            // label in the message.
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static int progress(final NotificationManager manager) {
        final List<Notification> all = shadowOf(manager).getAllNotifications();
        // -1 means there is no notification; otherwise the result is the progress extra of the
        // first one.
        return all.isEmpty() ? -1 : all.get(0).extras.getInt(Notification.EXTRA_PROGRESS);
    }

    private long pending() {
        return items().stream().filter(FileHelper::isPending).count();
    }

    private FileListAdapter adapter() {
        final AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        // The list's adapter is a HeaderViewListAdapter, and the FileListAdapter it wraps holds
        // only the file rows.
        return (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<FileListItem> items() {
        final List<FileListItem> items = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            // adapter() is looked up again on each pass, so the copy comes from whichever adapter
            // the list holds at that moment.
            items.add(adapter().getItem(i));
        }
        return items;
    }
}
