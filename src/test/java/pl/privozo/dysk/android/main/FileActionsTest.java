/*
 * Tests file actions in MainActivity's browser and in PreviewActivity against a DriveServer:
 * context menu entries by link and sharing state, selection with its bottom buttons, opening
 * through the system DownloadManager, the picture gallery, downloads of a file, a folder or a
 * selection, and sending by e-mail. setUp seeds two files, logs in and waits for four rows. The
 * directory picker is answered by building the real IntentFilterActivity from the started intent
 * and feeding its result back to the host as request 2. The Downloads shadow decides which
 * downloads the app sees when it queries the system, and each written file is checked byte for
 * byte against server.readFile.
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
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.IntentFilterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.PreviewActivity;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.activities.TransparentPermissionActivity;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * File jobs that read from the stand-in drive server: context menu and selection, open, gallery,
 * download of a file, a folder or a selection, and sending by e-mail. Downloads are compared byte
 * for byte with what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileActionsTest.Downloads.class)
public class FileActionsTest {
    /** The system's download list: rows the test adds. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Static and shared by all tests, so setUp clears it; each row must give the seven values
         * in the column order set in query.
         */
        static final List<Object[]> rows = new ArrayList<>();

        /**
         * Ignores the query's filter and returns every added row, so the app sees all of them
         * whatever id or status it asks for; a new cursor per call reflects rows added since the
         * previous call.
         */
        @Implementation
        @Override
        protected Cursor query(final DownloadManager.Query query) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                    DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_MEDIA_TYPE});
            rows.forEach(cursor::addRow);
            return cursor;
        }
    }

    /**
     * Encoded with the platform default charset both when uploaded and when compared, so the
     * checks only need the same array; waits use NOTES.length as the expected file size.
     */
    private static final byte[] NOTES = "Lista zakupów: mleko, chleb\n".getBytes();

    private DriveServer server;
    private MainActivity activity;
    private FileBrowserFragment browser;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        // Clearing before the activity exists keeps one test's download rows from reaching the
        // next test's first query.
        Downloads.rows.clear();
        server.putFile(LOGIN, ROOT + "/notatki.txt", NOTES);
        server.putFile(LOGIN, ROOT + "/morze.png", new byte[]{4, 5});
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("autoupload_confirmed", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        browser = (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Four rows: the two files put here plus the Zdjecia folder and raport.pdf that the server
        // already holds.
        waitFor(() -> rows().size() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list carries a header view, so its adapter is a HeaderViewListAdapter that is unwrapped
     * first; if no wrapped adapter is set yet the result is empty, which lets waitFor keep
     * polling.
     */
    private List<View> rows() {
        final AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        final FileListAdapter adapter = (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /**
     * Matches on the file name text; a missing name fails with an AssertionError carrying that
     * name.
     */
    private View row(final String name) {
        for (View row : rows()) {
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Opens the row's menu button and returns the ListView inside the newest dialog, which is the
     * context menu just shown.
     */
    private ListView menu(final String name) {
        row(name).findViewById(R.id.file_menu_btn).performClick();
        waitFor(() -> true);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    /**
     * Each label is the adapter item's String.valueOf, so the comparison depends on items printing
     * as their labels.
     */
    private static List<String> labels(final ListView list) {
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** The labels of the row's context menu, which is then closed. */
    private List<String> labels(final String name) {
        // The menu is dismissed after reading, so later calls and waitFor retries each open a
        // fresh one.
        final List<String> labels = labels(menu(name));
        ShadowDialog.getLatestDialog().dismiss();
        return labels;
    }

    private List<String> strings(final int... ids) {
        final List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(activity.getString(id));
        }
        return texts;
    }

    /**
     * Finds the item by its label text rather than a fixed index, so the order of the menu does
     * not matter; the position is passed as both position and id.
     */
    private void choose(final ListView list, final int label) {
        final int position = labels(list).indexOf(activity.getString(label));
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    /** Answers the directory picker (request 2) the host started with its own choice. */
    private Intent pickDirectory(final Activity host) {
        final ShadowActivity shadow = shadowOf(host);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        final ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Clears the application's queue so a later nextStarted does not return this picker
        // intent.
        shadowOf(OnetDiscApplication.getInstance()).clearNextStartedActivities();
        assertEquals(2, pick.requestCode);
        assertEquals("pl.privozo.dysk.action.PICK_DIRECTORY", pick.intent.getAction());
        // The real picker is built from the intent and confirmed with its OK button; its result,
        // carrying the destination it chose, reaches the host's onActivityResult through
        // receiveResult.
        final IntentFilterActivity picker = Robolectric.buildActivity(IntentFilterActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.oi_ok_btn).performClick();
        final Intent result = shadowOf(picker).getResultIntent();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, result);
        return result;
    }

    private static File destination(final Intent result) {
        return (File) result.getSerializableExtra(FileActionsDialog.argDestination);
    }

    /**
     * True only when a single notification has both the title string formatted with the file name
     * and the given text.
     */
    private boolean notified(final int title, final String name, final int text) {
        final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (activity.getString(title, name).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && activity.getString(text).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the next started activity and clears the rest, so each call sees only what started
     * after the previous one.
     */
    private static Intent nextStarted() {
        waitFor(() -> shadowOf(OnetDiscApplication.getInstance()).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(OnetDiscApplication.getInstance()).getNextStartedActivity();
        shadowOf(OnetDiscApplication.getInstance()).clearNextStartedActivities();
        return intent;
    }

    /** The file holds what the server holds under the path (relative to the root folder). */
    private void assertCopy(final String path, final File file) throws Exception {
        // The server path is ROOT plus the relative path, and both sides are read whole and
        // compared as bytes.
        assertArrayEquals(server.readFile(LOGIN, ROOT + "/" + path), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void contextMenuOffersTheItemsActionsAndSelectionEnablesBottomButtons() throws Exception {
        assertEquals(strings(R.string.ctx_download, R.string.ctx_share_publink, R.string.ctx_create_publink,
                R.string.ctx_send, R.string.ctx_move, R.string.ctx_chg_name, R.string.ctx_remove), labels("notatki.txt"));

        // a top-level folder with a public link: copy/cancel instead of create, folder sharing, no e-mail;
        // shared with others: not moved or renamed
        OnetDiscApplication.apiClient.createPublicLink(ROOT + "/Zdjecia", false);
        // Reloads the list so the new link state reaches the item.
        browser.onRefresh();
        final List<String> linked = strings(R.string.ctx_download, R.string.ctx_share_publink, R.string.ctx_copy_publink,
                R.string.ctx_cancel_publink, R.string.ctx_share, R.string.ctx_move, R.string.ctx_chg_name, R.string.ctx_remove);
        // The labels only change once the refresh lands, so waitFor opens and closes the menu
        // until the order matches.
        waitFor(() -> labels("Zdjecia").equals(linked));
        final String ola = "ola@example.pl";
        // A second account owns Wspolne and shares it with LOGIN; logging in as each account in
        // turn makes the shared api client act for that account.
        server.addAccount(ola, PASSWORD);
        server.putFolder(ola, ROOT + "/Wspolne");
        OnetDiscApplication.apiClient.grantShares(ROOT + "/Zdjecia",
                Collections.singletonList(new UserPrivilegeInfo(ola, UserPrivilegesType.r)), "");
        assertTrue(OnetDiscApplication.apiClient.login(null, ola, true, PASSWORD, true));
        OnetDiscApplication.apiClient.grantShares(ROOT + "/Wspolne",
                Collections.singletonList(new UserPrivilegeInfo(LOGIN, UserPrivilegesType.r)), "");
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        browser.onRefresh();
        // Five rows: Wspolne, shared with us, now appears next to our own items.
        waitFor(() -> rows().size() == 5);
        // Sharing Zdjecia with the other account removes move and rename from its menu and keeps
        // the rest.
        linked.removeAll(strings(R.string.ctx_move, R.string.ctx_chg_name));
        assertEquals(linked, labels("Zdjecia"));
        // shared with us: no links, given up
        assertEquals(strings(R.string.ctx_download, R.string.ctx_give_up_share, R.string.ctx_remove), labels("Wspolne"));

        // a long press starts selection (download, delete, link, move); two items: no link; a shared folder: no move
        assertTrue(row("raport.pdf").performLongClick());
        final ViewGroup buttons = activity.findViewById(R.id.bottom_context_btns_container);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Flags follow the container's child order: download, delete, link, move. With raport.pdf
        // alone, all four are on.
        assertEnabled(buttons, true, true, true, true);
        final CheckBox box = row("Zdjecia").findViewById(R.id.file_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Ticking the shared Zdjecia as well as raport.pdf turns off link, because there are two
        // items, and move, because one item is a shared folder.
        box.setChecked(true);
        assertEnabled(buttons, true, true, false, false);
        box.setChecked(false);
        // With nothing left ticked, all four buttons are off.
        tick("raport.pdf", false);
        assertEnabled(buttons, false, false, false, false);

        // more than 100 items are not downloaded at once
        box.setChecked(true);
        // Zdjecia plus 100 made-up items added straight to selected makes 101, one past the limit
        // of 100.
        for (int i = 0; i < 100; i++) {
            browser.selected.add(new FileItem(ROOT + "/f" + i, true));
        }
        buttons.findViewById(R.id.bottom_dwn_btn).performClick();
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.grp_dwn_size_exceeded), ShadowToast.getTextOfLatestToast());
        // After the refusal no directory picker is started.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    private void tick(final String name, final boolean checked) {
        ((CheckBox) row(name).findViewById(R.id.file_checkbox)).setChecked(checked);
    }

    /**
     * Compares by child index, so the expected flags follow the layout's button order; children
     * past the given flags are not checked.
     */
    private static void assertEnabled(final ViewGroup buttons, final boolean... enabled) {
        for (int i = 0; i < enabled.length; i++) {
            assertEquals("button " + i, enabled[i], buttons.getChildAt(i).isEnabled());
        }
    }

    @Test
    public void openDownloadsThroughDownloadManagerThenViewsTheValidCopy() throws Exception {
        // a download running for the file shows in its row
        final String uri = OnetDiscApplication.apiClient.getDownloadUri(ROOT + "/notatki.txt").toString();
        ((MatrixCursor) browser.downloadCursor).addRow(new Object[]{1L, uri, 7L, 28L, DownloadManager.STATUS_RUNNING, null, null});
        // The row says 7 of 28 bytes are fetched; onChange makes the browser reread its cursor,
        // and 7 * 1000 / 28 = 250 is the progress expected on the bar.
        browser.contentObserver.onChange(false);
        waitFor(() -> true);
        final ProgressBar bar = row("notatki.txt").findViewById(R.id.file_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(250, bar.getProgress());

        // With no finished download in Downloads.rows, the tap enqueues one request with the
        // system.
        row("notatki.txt").performClick();
        final ShadowDownloadManager shadow = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> shadow.getRequestCount() == 1);
        final DownloadManager.Request request = shadow.getRequest(0);
        // what the system fetches with the request is the server's file
        final HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        for (android.util.Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            conn.setRequestProperty(header.first, header.second);
        }
        final File fetched = new File(activity.getCacheDir(), "notatki.txt");
        try (InputStream in = conn.getInputStream()) {
            Files.copy(in, fetched.toPath());
        }
        assertCopy("notatki.txt", fetched);
        // once the system has it, a tap views it
        Downloads.rows.add(new Object[]{1L, uri, 29L, 29L, DownloadManager.STATUS_SUCCESSFUL, fetched.getPath(), "text/plain"});
        row("notatki.txt").performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(fetched), view.getData());
        assertEquals("text/plain", view.getType());

        // a copy with the same hash in the download folder is opened without asking the system
        final File copy = new File(org.openintents.filemanager.DownloadFolder.get(activity), "notatki.txt");
        Files.write(copy.toPath(), NOTES);
        row("notatki.txt").performClick();
        view = nextStarted();
        assertEquals(Uri.fromFile(copy), view.getData());
        assertEquals("text/plain", view.getType());
        assertEquals(1, shadow.getRequestCount());
        // both copies gone: the system fetches the file again
        assertTrue(fetched.delete() && copy.delete());
        row("notatki.txt").performClick();
        waitFor(() -> shadow.getRequestCount() == 2);
    }

    @Test
    public void galleryPagesThroughPicturesAndItsMenuDownloadsAndLinks() throws Exception {
        server.putFile(LOGIN, ROOT + "/plaza.jpg", new byte[]{9, 8, 7});
        browser.onRefresh();
        waitFor(() -> rows().size() == 5);
        row("plaza.jpg").performClick();
        // The click starts PreviewActivity, built here from that intent.
        final Intent start = shadowOf(activity).getNextStartedActivity();
        final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, start).setup().get();
        final android.support.v4.view.ViewPager pager = preview.findViewById(R.id.pager);
        // The gallery holds the folder's two pictures, morze.png and the new plaza.jpg, and opens
        // on the second.
        assertEquals(1, pager.getCurrentItem());
        final android.widget.ImageView image = pager.findViewById(R.id.file_iv);
        waitFor(() -> image.getDrawable() != null);
        // The title reads position/count and then the name without extension.
        assertEquals("2/2 plaza", title(pager));
        assertEquals(0xffffffff, titleView(pager).getCurrentTextColor()); // on the gallery's black

        final View close = preview.findViewById(R.id.close_btn);
        // A tap on the page hides the close button and drops the name from the title; a second tap
        // brings both back.
        pager.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor(() -> true);
        assertEquals("2/2", title(pager).trim());
        pager.getChildAt(0).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("2/2 plaza", title(pager));

        // download
        shadowOf(preview).clickMenuItem(R.id.opt_download);
        // A download from the gallery goes through the same picker; 3 bytes is the size of
        // plaza.jpg.
        final File file = destination(pickDirectory(preview));
        waitFor(() -> file.length() == 3);
        assertCopy("plaza.jpg", file);

        // link: created, shared, cancelled
        shadowOf(preview).clickMenuItem(R.id.opt_publink_create);
        final android.view.Menu menu = shadowOf(preview).getOptionsMenu();
        waitFor(() -> menu.findItem(R.id.opt_publink_cancel).isVisible());
        assertFalse(menu.findItem(R.id.opt_publink_create).isVisible());
        shadowOf(preview).clickMenuItem(R.id.opt_publink_share);
        // The share starts a chooser whose wrapped intent carries the link as its text; fetching
        // that link returns the picture's bytes.
        final URL link = new URL(((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        try (InputStream in = link.openStream()) {
            assertArrayEquals(server.readFile(LOGIN, ROOT + "/plaza.jpg"), in.readAllBytes());
        }
        shadowOf(preview).clickMenuItem(R.id.opt_publink_cancel);
        waitFor(() -> menu.findItem(R.id.opt_publink_create).isVisible());
        // After cancelling, the same link answers 404.
        assertEquals(404, ((HttpURLConnection) link.openConnection()).getResponseCode());
        pager.setCurrentItem(0);
        waitFor(() -> true);
        assertEquals("1/2 morze", title(pager));
    }

    private static String title(final ViewGroup pager) {
        return titleView(pager).getText().toString();
    }

    /**
     * Searches the pager's children from last to first and returns the first TextView found, or
     * null if there is none.
     */
    private static TextView titleView(final ViewGroup pager) {
        for (int i = pager.getChildCount() - 1; i >= 0; i--) {
            if (pager.getChildAt(i) instanceof TextView) {
                return (TextView) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void downloadFileWritesServerBytesAndFailuresEndInMessages() throws Exception {
        // Download through the context menu, then the picker, then a wait for the full size and a
        // completion notification.
        choose(menu("notatki.txt"), R.string.ctx_download);
        final Intent result = pickDirectory(activity);
        final File file = destination(result);
        waitFor(() -> file.length() == NOTES.length);
        assertCopy("notatki.txt", file);
        waitFor(() -> notified(R.string.download_completed_title, "notatki.txt", R.string.downloading_single_file_complete));
        // open and send both asked, no valid copy: opened
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent(result).putExtra(FileActionsDialog.argHash, "0")
                .putExtra(FileActionsDialog.argIsOpenable, true).putExtra(FileActionsDialog.argShouldBeSent, true));
        // With both open and send asked and no valid copy, the open path runs and a VIEW intent
        // starts.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // gone from the server
        final File dir = file.getParentFile();
        // Redelivers the picker result for a path the server does not hold, which ends in the
        // remote_file_nx message.
        final Intent gone = new Intent(result).putExtra(FileActionsDialog.argDestination, new File(dir, "gone.txt"))
                .putExtra(FileActionsDialog.argPath, ROOT + "/gone.txt").putExtra(FileActionsDialog.argName, "gone.txt");
        activity.onActivityResult(2, Activity.RESULT_OK, gone);
        waitFor(() -> notified(R.string.download_failed_title, "gone.txt", R.string.remote_file_nx));
        // a destination that can't be written
        final Intent unwritable = new Intent(result).putExtra(FileActionsDialog.argDestination, new File(file, "x/notatki.txt"))
                .putExtra(FileActionsDialog.argHash, "0");
        activity.onActivityResult(2, Activity.RESULT_OK, unwritable);
        waitFor(() -> notified(R.string.download_failed_title, "notatki.txt", R.string.cannot_save_file_or_dir));
        // the session ended on the server: back to login
        final HttpURLConnection logout = (HttpURLConnection) new URL(server.url() + "/logout").openConnection();
        logout.setRequestProperty("Authorization", OnetDiscApplication.apiClient.getSession().getAuthorizationHeader());
        assertEquals(200, logout.getResponseCode());
        // The next download meets the ended session: the activity finishes and LoginActivity is
        // started.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent(unwritable).putExtra(FileActionsDialog.argDestination, new File(dir, "a.txt")));
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void downloadSelectionWritesTreeAndSkipsValidCopies() throws Exception {
        // A long press on Zdjecia starts the selection, notatki.txt is ticked, and both are
        // downloaded into one picked folder; the folder keeps its tree, so lato.jpg lands under
        // Zdjecia.
        assertTrue(row("Zdjecia").performLongClick());
        tick("notatki.txt", true);
        activity.findViewById(R.id.bottom_dwn_btn).performClick();
        final File dir = destination(pickDirectory(activity));
        final File photo = new File(dir, "Zdjecia/lato.jpg");
        final File notes = new File(dir, "notatki.txt");
        waitFor(() -> photo.length() == 3 && notes.length() == NOTES.length);
        assertCopy("Zdjecia/lato.jpg", photo);
        assertCopy("notatki.txt", notes);
        // After the download starts the bottom bar is gone, and the row's progress bar goes away
        // once the download ends.
        assertFalse(browser.isBottomBarVisible());
        waitFor(() -> row("notatki.txt").findViewById(R.id.file_progress).getVisibility() == View.GONE);

        // again: both copies are valid, nothing new is written
        assertTrue(row("Zdjecia").performLongClick());
        tick("notatki.txt", true);
        activity.findViewById(R.id.bottom_dwn_btn).performClick();
        pickDirectory(activity);
        waitFor(() -> notified(R.string.file_save_ignored_title, "notatki.txt", R.string.file_already_on_device)
                && notified(R.string.file_save_ignored_title, "lato.jpg", R.string.file_already_on_device));
        // Zdjecia still holds only lato.jpg, and no renamed copy such as notatki (1).txt is made.
        assertEquals(1, new File(dir, "Zdjecia").list().length);
        assertFalse(new File(dir, "notatki (1).txt").exists());

        // a folder through its menu: only the new file is written
        server.putFile(LOGIN, ROOT + "/Zdjecia/zima.jpg", NOTES);
        // Downloading the folder from its menu writes only the new zima.jpg, so the folder ends up
        // with two files.
        choose(menu("Zdjecia"), R.string.ctx_download);
        pickDirectory(activity);
        final File added = new File(dir, "Zdjecia/zima.jpg");
        waitFor(() -> added.length() == NOTES.length);
        assertCopy("Zdjecia/zima.jpg", added);
        assertEquals(2, new File(dir, "Zdjecia").list().length);
        // a later download leaves the earlier notifications' taps working
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Each earlier notification's contentIntent must still be live after the later
            // download posts its own.
            assertFalse(shadowOf(n.contentIntent).isCanceled());
        }
    }

    @Test
    public void sendByMailAsksPermissionAndMobileDataThenAttachesServerFile() throws Exception {
        choose(menu("notatki.txt"), R.string.ctx_send);
        // storage permission through the transparent activity (request 3 of the menu)
        final ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, ask.requestCode);
        assertEquals(TransparentPermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        final TransparentPermissionActivity permission = Robolectric.buildActivity(TransparentPermissionActivity.class, ask.intent).setup().get();
        shadowOf(OnetDiscApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // once granted, the activity answers OK at once
        final Activity granted = Robolectric.buildActivity(TransparentPermissionActivity.class).setup().get();
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
        // The first instance gets the grant as request code 2 with result 0, which is
        // PERMISSION_GRANTED; its result code is then handed to the main activity as request 3's
        // answer.
        permission.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(activity).receiveResult(ask.intent, shadowOf(permission).getResultCode(), null);
        waitFor(() -> true);

        // on mobile data: the warning, then the download and the message
        final android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mobile_data_warning_question),
                ((TextView) warning.findViewById(R.id.headerText)).getText().toString());
        warning.findViewById(R.id.yes_btn).performClick();
        final File file = destination(pickDirectory(activity));
        // The mail intent starts right away with the destination file as attachment and a loop
        // marker; the file itself is checked once its full size is written.
        final Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(ShareActivity.LOOP_MARKER_KEY, mail.getStringExtra(ShareActivity.LOOP_MARKER_KEY));
        waitFor(() -> file.length() == NOTES.length);
        assertCopy("notatki.txt", file);

        // over the limit: only the message
        server.putFile(LOGIN, ROOT + "/film.mp4", new byte[26214401]);
        browser.onRefresh();
        waitFor(() -> rows().size() == 5);
        choose(menu("film.mp4"), R.string.ctx_send);
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.ctx_send_att_too_big), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void sendWithPermissionDeclinedSaysWhy() throws Exception {
        choose(menu("notatki.txt"), R.string.ctx_send);
        final ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED from the permission activity stands for a declined permission.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        // The explanation is an AlertDialog whose message begins with the
        // permission_dialog_message text.
        assertTrue(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .startsWith(activity.getString(R.string.permission_dialog_message)));
    }
}
