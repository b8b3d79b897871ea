package pl.privozo.dysk.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import pl.privozo.dysk.android.services.ProxyService;
import standin.server.DriveServer;

/**
 * Test set-up: the stand-in drive server with one account, and the app pointed at it through its
 * "server_url" setting (read at start, so the application starts again).
 */
public final class DriveTestSupport {
    public static final String LOGIN = "jan@example.pl";
    public static final String PASSWORD = "tajne123";
    public static final String ROOT = "/Sky Moje Dokumenty";

    private DriveTestSupport() {
    }

    /** No downloads running; unlike Robolectric's own cursor this one takes content observers. */
    @Implements(DownloadManager.class)
    public static class NoDownloads {
        @Implementation
        protected Cursor query(final DownloadManager.Query query) {
            return new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
        }
    }

    /** Starts the server (10 MB quota, a 3 MB file, a folder with a file) and restarts the app. */
    public static DriveServer startServer() throws IOException {
        final DriveServer server = new DriveServer().start();
        server.addAccount(LOGIN, PASSWORD);
        server.setQuota(LOGIN, 10L * 1024 * 1024);
        server.putFile(LOGIN, ROOT + "/raport.pdf", new byte[3 * 1024 * 1024]);
        server.putFolder(LOGIN, ROOT + "/Zdjecia");
        server.putFile(LOGIN, ROOT + "/Zdjecia/lato.jpg", new byte[]{1, 2, 3});
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        app.settings.prefs.edit().putString("server_url", server.url()).commit();
        app.getSharedPreferences("launcher_seen", 0).edit().putBoolean("launcher_seen", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        restartApp();
        return server;
    }

    /** A new process: the application reads its settings again; the cache starts empty. */
    public static void restartApp() {
        OnetDiscApplication.getInstance().onCreate();
        ProxyService.start();
    }

    /** Runs the main looper until the condition holds (background work runs meanwhile). */
    public static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
