/*
 * Checks MainActivity's drawer and start-up behaviour against a DriveServer started for each test.
 * It covers the header's login and quota, switching tabs from drawer rows, the order in which back
 * closes, goes up and leaves, and the auto-upload dialog. setUp stores only the login and not
 * autoupload_confirmed, so that dialog is open when each test begins. setUp waits until the file
 * list shows at least two rows.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class MainScreenTest {
    private DriveServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        OnetDiscApplication.getInstance().settings.prefs.edit().putString("login", LOGIN).commit();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        // The list's adapter is set later, so its presence is waited for as well as its rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CharSequence title() {
        return activity.getDelegate().getSupportActionBar().getTitle();
    }

    private void selectRow(final MainTab tab) {
        // Drawer positions count header views first, so a tab's row is the header count plus its
        // index.
        activity.drawerList.performItemClick(null, activity.drawerList.getHeaderViewsCount() + tab.index, 0);
        waitFor(() -> true);
    }

    @Test
    public void drawerHeaderShowsLoginAndQuotaFromServer() {
        // Position 0 of the drawer adapter is the account header.
        final View header = activity.drawerList.getAdapter().getView(0, null, activity.drawerList);
        final TextView percent = header.findViewById(R.id.percent_tv);
        // The quota is filled in later, so the test waits for the percent text.
        waitFor(() -> percent.getText().length() > 0);
        // 3145731 of 10485760 bytes is about 0.3, so the header should show 30% and the bar 3 of
        // 10.
        final long used = 3 * 1024 * 1024 + 3;
        final long total = 10 * 1024 * 1024;
        assertEquals(LOGIN, ((TextView) header.findViewById(R.id.login_tv)).getText().toString());
        assertEquals("30%", percent.getText().toString());
        assertEquals(activity.getString(R.string.used_space_drawer, Formatter.formatShortFileSize(activity, used),
                Formatter.formatShortFileSize(activity, total)), ((TextView) header.findViewById(R.id.space_tv)).getText().toString());
        final ProgressBar bar = header.findViewById(R.id.space_pb);
        assertEquals(10, bar.getMax());
        assertEquals(3, bar.getProgress());
    }

    @Test
    public void drawerRowsSwitchTabsAndBackClosesDrawerThenGoesUpThenLeaves() {
        selectRow(MainTab.RECENT);
        assertEquals(activity.getString(R.string.main_tab_recent), title().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RecentFragment);
        selectRow(MainTab.SETTINGS);
        assertEquals(activity.getString(R.string.main_tab_settings), title().toString());
        selectRow(MainTab.BROWSER);
        assertEquals(activity.getString(R.string.main_tab_browse), title().toString());

        activity.drawerLayout.openDrawer(activity.drawerList);
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        assertFalse(DrawerLayout.isDrawerOpen(activity.drawerList));

        final FileBrowserFragment browser = (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Opening a folder sets the title to its name; back returns to the browse title and leaves
        // the activity open.
        browser.onPathAction(ROOT + "/Zdjecia", 0);
        assertEquals("Zdjecia", title().toString());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.main_tab_browse), title().toString());
        assertFalse(activity.isFinishing());
        // Back at the root finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoUploadDialogShowsUntilConfirmed() {
        // The auto-upload dialog is the latest dialog because setUp left it unconfirmed.
        final Dialog config = ShadowDialog.getLatestDialog();
        assertTrue(config.isShowing());
        config.findViewById(R.id.ok_btn).performClick();
        // OK closes the dialog, stores the confirmation and opens the drawer.
        waitFor(() -> DrawerLayout.isDrawerOpen(activity.drawerList));
        assertFalse(config.isShowing());
        assertTrue(OnetDiscApplication.getInstance().settings.prefs.getBoolean("autoupload_confirmed", false));

        final int shown = ShadowDialog.getShownDialogs().size();
        // A second MainActivity, built after confirming, must show no further dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
