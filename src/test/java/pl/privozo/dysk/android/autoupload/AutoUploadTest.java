/*
 * Tests automatic upload of new photos and videos from TestMediaStore into ROOT/Telefon on
 * DriveServer. setUp seeds that folder with juz.jpg, installs the media store and logs in. It also
 * grants storage read permission, reads the auto upload start time and waits until ProxyService
 * has a listing. Services never run by themselves: runAutoUploadService drains the recorded start
 * requests and runs AutoUploadService once for each request, so each test can count how many runs
 * a trigger caused. Media entries are dated relative to start, and that date decides whether a
 * file counts as new.
 */
package pl.privozo.dysk.android.autoupload;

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
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.TestMediaStore;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.TimestampService;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * Auto upload against the stand-in drive server: new photos and videos in the media store go to
 * the upload folder, started by boot, media changes and the foreground timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class AutoUploadTest {
    private static final String DIR = ROOT + "/Telefon";
    /**
     * Every media file is written here, so the upload history holds paths under this folder.
     */
    private static final File CAMERA = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    private DriveServer server;
    private OnetDiscApplication app;
    private long start;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        server.putFile(LOGIN, DIR + "/juz.jpg", media(1));
        TestMediaStore.install();
        app = OnetDiscApplication.getInstance();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The stored start time is multiplied by 1000 to compare with DATE_TAKEN in milliseconds;
        // 1,000 becomes 1,000,000.
        start = Long.parseLong(app.settings.getAutoUploadStartTime()) * 1000;
        ProxyService.refresh();
        // The first element of getStatus(false) becomes non-null once the refresh has loaded the
        // listing, which the checks against files already on the server need.
        waitFor(() -> ProxyService.getStatus(false).first != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunDialogChoiceSetsModeThenDrawerOpens() {
        // any network, Wi-Fi only, none checked
        final int[][] choices = {{R.id.config_all, 0}, {R.id.config_wifi, 2}, {0, 3}};
        for (final int[] choice : choices) {
            // The confirmed flag is reset so that each new MainActivity shows the dialog again.
            app.settings.prefs.edit().putBoolean("autoupload_confirmed", false).commit();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> true);
            final Dialog config = ShadowDialog.getLatestDialog();
            if (choice[0] == 0) {
                ((RadioGroup) config.findViewById(R.id.config_group)).clearCheck();
            } else {
                ((RadioButton) config.findViewById(choice[0])).setChecked(true);
            }
            config.findViewById(R.id.ok_btn).performClick();
            waitFor(() -> DrawerLayout.isDrawerOpen(main.findViewById(R.id.left_drawer)));
            assertFalse(config.isShowing());
            assertEquals(choice[1], app.settings.getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM));
            assertTrue(app.settings.prefs.getBoolean("autoupload_confirmed", false));
        }
    }

    @Test
    public void bootUploadsNewMediaExceptKnownAndSkippedOnes() throws Exception {
        // Index 0 is the any-network mode chosen through config_all in the first test.
        app.settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, 0);
        // Only nowe.jpg and film.mp4 should be sent. stare.jpg is dated a minute before start,
        // juz.jpg already exists in DIR, wyslane.jpg goes into the history first, and rysunek.png
        // is a PNG.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "stare.jpg", 2, start - 60000, "image/jpeg");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "nowe.jpg", 3, start + 1000, "image/jpeg");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "juz.jpg", 4, start + 1000, "image/jpeg");
        app.settings.addToAutoUploadHistory(add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "wyslane.jpg", 5, start + 1000, "image/jpeg").getPath());
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "rysunek.png", 6, start + 1000, "image/png");
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "film.mp4", 7, start + 1000, "video/mp4");

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast leads to exactly one service start.
        assertEquals(1, runAutoUploadService());
        waitFor(() -> server.exists(LOGIN, DIR + "/nowe.jpg") && server.exists(LOGIN, DIR + "/film.mp4")
                && app.settings.getAutoUploadHistory().size() == 3);
        assertArrayEquals(media(3), server.readFile(LOGIN, DIR + "/nowe.jpg"));
        assertArrayEquals(media(7), server.readFile(LOGIN, DIR + "/film.mp4"));
        // The server's juz.jpg keeps its seed-1 content, so the local seed-4 file of the same name
        // did not replace it.
        assertArrayEquals(media(1), server.readFile(LOGIN, DIR + "/juz.jpg"));
        for (final String skipped : Arrays.asList("stare.jpg", "wyslane.jpg", "rysunek.png")) {
            assertFalse(skipped, server.exists(LOGIN, DIR + "/" + skipped));
        }
        assertTrue(app.settings.getAutoUploadHistory().contains(new File(CAMERA, "nowe.jpg").getPath()));
    }

    @Test
    public void loginWatcherAndForegroundTimerStartRunsAtMostOncePerMinute() throws Exception {
        app.settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, 0);
        // the session is on, so the login screen succeeds at once and starts the media watcher
        Robolectric.buildActivity(LoginActivity.class).setup();
        // started takes the PersistentService request made by the login screen, and creating that
        // service makes the media insert below lead to one run.
        final ServiceController<PersistentService> watcher =
                Robolectric.buildService(PersistentService.class, started(PersistentService.class)).create();
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "zmiana.jpg", 2, start + 1000, "image/jpeg");
        assertEquals(1, runAutoUploadService());
        waitFor(() -> server.exists(LOGIN, DIR + "/zmiana.jpg"));
        assertArrayEquals(media(2), server.readFile(LOGIN, DIR + "/zmiana.jpg"));

        watcher.destroy();
        // Moves the looper clock two minutes on, so the earlier run no longer counts against the
        // once-per-minute limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "klip.mp4", 3, start + 1000, "video/mp4");
        // an activity of the app comes to the foreground
        Robolectric.buildActivity(MainActivity.class).setup();
        // Creating TimestampService, started when the activity came to the foreground, leads to
        // one run; the destroyed watcher no longer reacts to klip.mp4.
        Robolectric.buildService(TimestampService.class, started(TimestampService.class)).create();
        assertEquals(1, runAutoUploadService());
        AutoUploadService.reenableAutoUpload();
        // Right after a run, triggerIfDue starts nothing, even after reenableAutoUpload, because
        // less than a minute has passed.
        AutoUploadService.triggerIfDue();
        assertEquals(0, runAutoUploadService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two more minutes of looper time bring exactly one more requested run.
        assertEquals(1, runAutoUploadService());
        waitFor(() -> server.exists(LOGIN, DIR + "/klip.mp4"));
        assertArrayEquals(media(3), server.readFile(LOGIN, DIR + "/klip.mp4"));
    }

    @Test
    public void modesNetworkAndPermissionDecideWhetherAnythingIsSent() throws Exception {
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "wifi.jpg", 2, start + 1000, "image/jpeg");
        shadowOf(app).clearStartedServices(); // the app's start asked for the push registration
        // Mode 3 (none checked) and mode 2 (Wi-Fi only) with no Wi-Fi connection both leave no
        // service start request.
        app.settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, 3);
        AutoUploadHelper.startUploadIfAllowed();
        app.settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, 2);
        AutoUploadHelper.startUploadIfAllowed();
        assertNull(shadowOf(app).getNextStartedService());

        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With mode 2 and Wi-Fi connected but without read permission, the run posts notification
        // 12345 instead of uploading, and its intent opens the app's settings page.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AutoUploadHelper.startUploadIfAllowed();
        runAutoUploadService();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notice = shadowOf(nm).getNotification(12345);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(notice.contentIntent).getSavedIntent().getAction());

        // Once permission is granted, the same trigger uploads wifi.jpg.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AutoUploadHelper.startUploadIfAllowed();
        runAutoUploadService();
        waitFor(() -> server.exists(LOGIN, DIR + "/wifi.jpg"));
        assertArrayEquals(media(2), server.readFile(LOGIN, DIR + "/wifi.jpg"));
    }

    @Test
    public void namesBesideAMissingUploadFolderDoNotHoldPhotosBack() throws Exception {
        app.settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, 0);
        // Deletes DIR through the API while obok.jpg is then placed at ROOT beside it.
        OnetDiscApplication.apiClient.delete(Arrays.asList(DIR));
        server.putFile(LOGIN, ROOT + "/obok.jpg", media(1));
        ProxyService.refresh();
        // Waits until the refreshed listing no longer contains DIR, so the boot run starts without
        // the folder.
        waitFor(() -> ProxyService.getStatus(false).first.getElemList().getElemByFullName(DIR) == null);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "obok.jpg", 2, start + 1000, "image/jpeg");
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, runAutoUploadService());
        // The name beside the missing folder does not block the photo: it arrives in DIR, so the
        // folder exists again.
        waitFor(() -> server.exists(LOGIN, DIR + "/obok.jpg"));
    }

    /** The next start request for the service class, skipping others. */
    private Intent started(final Class<?> service) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!service.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** Runs the auto upload service once for each start request made so far. */
    private int runAutoUploadService() {
        // Idling first lets start requests queued on the main looper be recorded before they are
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        int runs = 0;
        Intent started;
        // Every recorded request is consumed, so requests for other services are dropped too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (AutoUploadService.class.getName().equals(started.getComponent().getClassName())) {
                // Each request gets its own service instance built from that intent.
                Robolectric.buildIntentService(AutoUploadService.class, started).create().startCommand(0, 1);
                runs++;
            }
        }
        return runs;
    }

    private static File add(final android.net.Uri table, final String name, final int seed, final long takenMs,
                            final String mime) throws Exception {
        return TestMediaStore.add(table, new File(CAMERA, name), media(seed), takenMs, mime);
    }

    /** Media files are larger than 128 bytes: smaller ones are not picked up. */
    private static byte[] media(final int seed) {
        // Fills 300 bytes with the seed and sets the first byte to 'M': seed 3 gives 'M' followed
        // by 299 bytes of 3, so each seed gives content that can be told apart on the server.
        final byte[] content = new byte[300];
        Arrays.fill(content, (byte) seed);
        content[0] = 'M';
        return content;
    }
}
