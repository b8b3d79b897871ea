/*
 * Runs MainActivity's file browser under Robolectric against a DriveServer from DriveTestSupport.
 * It checks listing order, icons and sizes, moving down and up, folders whose children are not
 * loaded yet, swipe refresh, grid mode and the sort dialog. Every test calls start() first, which
 * seeds the server, logs the shared api client in, builds the activity and waits until the root
 * shows three entries. The helpers read the adapter behind R.id.list directly and build each row
 * with getView, so names() and rows() reflect the adapter's current data rather than the views
 * laid out on screen.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * The main screen's browser against the stand-in drive server: listing, going down and up,
 * folders not yet loaded, swipe refresh, the grid and the sort order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class BrowseTest {
    /**
     * Created by start() for each test; tearDown stops it afterwards, so no server outlives its
     * test.
     */
    private DriveServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's tree: Archiwum, Zdjecia (2023, 2024/morze.png, lato.jpg), raport.pdf. */
    private void start() throws Exception {
        // Only the two folders and morze.png are added here; raport.pdf (3 MiB) and
        // Zdjecia/lato.jpg (3 bytes), which the tests assert, already come with the server
        // startServer returns.
        server = DriveTestSupport.startServer();
        server.putFolder(DriveTestSupport.LOGIN, ROOT + "/Archiwum");
        server.putFolder(DriveTestSupport.LOGIN, ROOT + "/Zdjecia/2023");
        server.putFile(DriveTestSupport.LOGIN, ROOT + "/Zdjecia/2024/morze.png", new byte[]{4, 5});
        // The login has to succeed before the activity is built, and the assertion stops the test
        // at once if the server refused the account.
        assertTrue(OnetDiscApplication.apiClient.login(null, DriveTestSupport.LOGIN, true, DriveTestSupport.PASSWORD, true));
        // commit writes synchronously, so the activity built on the next line already reads
        // autoupload_confirmed as true.
        OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("autoupload_confirmed", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading runs in the background, so the test waits until the adapter holds the root's
        // three entries before any row is touched.
        waitFor(() -> names().size() == 3);
    }

    @Test
    public void rootListsServerTreeAndFolderTapOpensIt() throws Exception {
        start();
        // folders first, by name; a file with its size
        List<View> rows = rows();
        assertEquals("[Archiwum, Zdjecia, raport.pdf]", names().toString());
        assertEquals(R.drawable.ic_list_folder_default, icon(rows.get(0)));
        assertEquals(R.drawable.ic_list_file, icon(rows.get(2)));
        // The expected size goes through Formatter with the activity's locale, so the check holds
        // whatever unit text the locale uses; startsWith leaves room for whatever follows the size
        // in the details line.
        assertTrue(text(rows.get(2), R.id.file_details).startsWith(Formatter.formatShortFileSize(activity, 3 * 1024 * 1024)));

        // Row 1 is Zdjecia; after the click the adapter holds the new level, so rows() is called
        // again rather than reusing the old views.
        rows.get(1).performClick();
        rows = rows();
        assertEquals("[2023, 2024, lato.jpg]", names().toString());
        assertEquals(R.drawable.bitmapa_selector, icon(rows.get(2)));
        assertTrue(text(rows.get(2), R.id.file_details).startsWith(Formatter.formatShortFileSize(activity, 3)));
        assertEquals("Zdjecia", title());

        // up by the header row, by Back and by Home
        rows.get(1).performClick();
        // Entering 2024 by its row changes the action bar title to the folder's name.
        assertEquals("2024", title());
        assertEquals("[morze.png]", names().toString());
        // The header row goes up one level, back to Zdjecia with its three entries.
        browser().goToParentItem.performClick();
        assertEquals("[2023, 2024, lato.jpg]", names().toString());
        // Enters 2024 again so Back has a level to leave; Back then returns to Zdjecia instead of
        // closing the activity.
        rows().get(1).performClick();
        activity.onBackPressed();
        assertEquals("Zdjecia", title());
        // Home from Zdjecia goes to the root, whose title is the browse tab's string rather than a
        // folder name.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(activity.getString(R.string.main_tab_browse), title());
        assertEquals("[Archiwum, Zdjecia, raport.pdf]", names().toString());
    }

    @Test
    public void folderNotYetLoadedIsFetchedAndOneGoneFallsBackToRoot() throws Exception {
        start();
        server.putFile(DriveTestSupport.LOGIN, ROOT + "/Zdjecia/2024/plaza.png", new byte[]{6});
        // the cache takes Zdjecia's children alone: its subfolders are not loaded yet
        ProxyService.refreshDirectory(ROOT + "/Zdjecia");
        waitFor(() -> ProxyService.getStatus(false).first.getElemList().getElemByFullName(ROOT + "/Zdjecia")
                .getChildElementList().getElemByFullName(ROOT + "/Zdjecia/2024").isDirty());
        // The first click enters Zdjecia and the second enters 2024, both by position: 2024 is row
        // 1 at that level.
        rows().get(1).performClick();
        rows().get(1).performClick();
        // Just after entering, the unloaded folder shows the no_data text in the empty view while
        // its children are fetched.
        assertEquals(activity.getString(R.string.no_data), browser().emptyView.getText().toString());
        // The fetch brings the server's current content, so both morze.png and the later plaza.png
        // appear.
        waitFor(() -> names().size() == 2);
        assertEquals("[morze.png, plaza.png]", names().toString());

        // Back to Zdjecia; 2023 is then deleted on the server while the cached list still shows it
        // as row 0.
        activity.onBackPressed();
        OnetDiscApplication.apiClient.delete(List.of(ROOT + "/Zdjecia/2023"));
        rows().get(0).performClick();
        // The title switches to 2023 at once, before the server has answered for the missing
        // folder.
        assertEquals("2023", title());
        // Once the folder is found gone, the browser falls back to the root, which the title and
        // the root's three names confirm.
        waitFor(() -> title().equals(activity.getString(R.string.main_tab_browse)));
        assertEquals("[Archiwum, Zdjecia, raport.pdf]", names().toString());
    }

    @Test
    public void swipeRefreshShowsFileAddedOnServerAndLeavesFolderDeletedThere() throws Exception {
        start();
        // The file is added only on the server, so only a refresh can bring it into the list.
        server.putFile(DriveTestSupport.LOGIN, ROOT + "/nowy.txt", new byte[]{7});
        swipe();
        waitFor(() -> names().size() == 4);
        // nowy.txt falls between Zdjecia and raport.pdf: folders come first, then files by name.
        assertEquals("[Archiwum, Zdjecia, nowy.txt, raport.pdf]", names().toString());

        rows().get(1).performClick();
        assertEquals("Zdjecia", title());
        // Zdjecia is deleted while it is the open folder; the refresh that follows leads back to
        // the root, now with three entries.
        OnetDiscApplication.apiClient.delete(List.of(ROOT + "/Zdjecia"));
        swipe();
        waitFor(() -> title().equals(activity.getString(R.string.main_tab_browse)));
        waitFor(() -> names().size() == 3);
        assertEquals("[Archiwum, nowy.txt, raport.pdf]", names().toString());
    }

    /**
     * Simulates a pull to refresh on the SwipeRefreshLayout: down at y=5, a move to 5 px above the
     * bottom 50 ms later, then up at the same spot. All three events share downTime t, so they
     * form one gesture; the drag is the view's height minus 10, so the layout must already have a
     * real height.
     */
    private void swipe() {
        final View swipe = activity.findViewById(R.id.swipe_refresh_layout);
        final long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, swipe.getHeight() - 5, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, swipe.getHeight() - 5, 0));
    }

    /**
     * NATIVE graphics and the fixed 360x640 mdpi qualifiers give the screenshots real rendering at
     * a known size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void typeButtonSwitchesToGridAndIsRemembered() throws Exception {
        start();
        screenshot("browse-list");
        // The bottom type button toggles the view mode; after it the adapter is a GridAdapter with
        // the same entries.
        activity.findViewById(R.id.bottom_type_btn).performClick();
        assertTrue(browser().getItemAdapter() instanceof GridAdapter);
        assertEquals("[Archiwum, Zdjecia, raport.pdf]", names().toString());
        // An always-true condition, used only to let pending UI work run before the screenshot.
        waitFor(() -> true);
        screenshot("browse-grid");
        browser().setGridMode(true); // asked again while shown: still the grid
        assertTrue(activity.findViewById(R.id.list) instanceof GridView);
        // a layout's src reaches the tile's image setter from ImageView's constructor
        assertNotNull(new RoundedImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@android:drawable/ic_menu_more").build()).getDrawable());

        // A fresh activity reads the stored mode, so the grid is still shown after recreation.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> names().size() == 3);
        assertTrue(activity.findViewById(R.id.list) instanceof GridView);
        // Switching back stores false under grid_mode_enabled; the getBoolean default of true
        // makes the check fail if the key was never written.
        activity.findViewById(R.id.bottom_type_btn).performClick();
        assertTrue(browser().getItemAdapter() instanceof ListViewAdapter);
        assertEquals(false, OnetDiscApplication.getInstance().settings.prefs.getBoolean("grid_mode_enabled", true));
    }

    @Test
    public void sortDialogOrdersByDateAtOnce() throws Exception {
        start();
        // A 5 ms pause gives zadania.txt a later time than the files seeded earlier, which the
        // date order asserted below depends on.
        Thread.sleep(5);
        server.putFile(DriveTestSupport.LOGIN, ROOT + "/zadania.txt", new byte[]{8});
        // ProxyService.refresh reloads without a gesture; the test waits for the fourth entry.
        ProxyService.refresh();
        waitFor(() -> names().size() == 4);
        activity.findViewById(R.id.bottom_sort_btn).performClick();
        waitFor(() -> true);
        // The sort dialog has two choices; clicking child 1 and confirming with yes_btn stores
        // index 1.
        final RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        assertEquals(2, options.getChildCount());
        options.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        waitFor(() -> true);
        // The stored index is read back from settings. The list below is already reordered without
        // reopening the screen: zadania.txt, the newest file, now comes before raport.pdf.
        assertEquals(1, OnetDiscApplication.getInstance().settings.getOptionIndex(SettingOption.BROWSE_SORT_ORDER));
        // folders first, newest first
        assertEquals("[Archiwum, Zdjecia, zadania.txt, raport.pdf]", names().toString());
    }

    /**
     * Looked up through the current activity field on each call, so it follows the activity
     * rebuilt in typeButtonSwitchesToGridAndIsRemembered.
     */
    private FileBrowserFragment browser() {
        return (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * String.valueOf turns a null title into the text null instead of throwing, so a missing title
     * fails the assertion rather than the helper.
     */
    private String title() {
        return String.valueOf(activity.getDelegate().getSupportActionBar().getTitle());
    }

    /**
     * Each call builds new row views with no convertView, parented to the list for layout params;
     * the tests click these views, so their listeners are the ones the adapter sets.
     */
    private List<View> rows() {
        final AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        final FileListAdapter adapter = browser().getItemAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private List<String> names() {
        final List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(text(row, R.id.file_name));
        }
        return names;
    }

    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through Robolectric's drawable shadow, the resource id the row icon's drawable was
     * created from, so icons are compared by resource rather than by pixels.
     */
    private static int icon(final View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId();
    }

    private void screenshot(final String name) throws Exception {
        final View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which must already be laid out: createBitmap throws on a zero
        // width or height.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/screens is relative to the working directory, and mkdirs returns false without
        // failing when the folder already exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
