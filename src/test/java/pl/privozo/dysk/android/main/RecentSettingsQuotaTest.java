/*
 * Tests the navigation drawer's Recent and Settings tabs and the storage quota shown in its
 * header, each with its own DriveServer. setUp logs in, builds MainActivity and waits until the
 * file list has at least two rows, so every test starts from a loaded root listing. selectTab
 * switches tabs by clicking the drawer row that follows the header views. choose opens a setting's
 * dialog, ticks a radio button and confirms it. The assertions then read adapters, Robolectric's
 * service records and the drawer's percent label.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.main.download.DeleteSingleTask;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * The drawer's recent and settings tabs, and its quota, against the stand-in drive server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class RecentSettingsQuotaTest {
    private DriveServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, DriveTestSupport.PASSWORD, true));
        OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("autoupload_confirmed", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        // At least two rows marks the root listing as loaded; the tests read lists only after
        // this.
        waitFor(() -> list.getAdapter().getCount() >= 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void selectTab(final MainTab tab) {
        // Drawer positions count the header views first, so a tab's row sits at the header count
        // plus the tab's index.
        activity.drawerList.performItemClick(null, activity.drawerList.getHeaderViewsCount() + tab.index, 0);
        // An always-true condition waits for no state; the call is kept for its own effect before
        // the tab's content is read.
        waitFor(() -> true);
    }

    @Test
    public void recentTabListsTheFilesTheServerReportsNewestFirst() throws Exception {
        // The 2 ms sleep between puts gives each file a later time than the one before, so plik9
        // is newest and plik0 oldest, with no ties.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(2);
            server.putFile(LOGIN, ROOT + "/Nowe/plik" + i + ".txt", new byte[]{(byte) i});
        }
        selectTab(MainTab.RECENT);
        final RecentFragment recent = (RecentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The parent-folder row's first child is hidden on this tab.
        assertEquals(View.GONE, recent.goToParentItem.getChildAt(0).getVisibility());
        // A refresh is forced so the list takes in the ten files put after setUp.
        recent.onRefresh();
        final List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            final FileListAdapter adapter = recent.getItemAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                names.add(FileHelper.getName(adapter.getItem(i)));
            }
            // The names list is rebuilt on every poll, so when the count reaches ten it holds one
            // consistent snapshot of the adapter.
            return names.size() == 10;
        });
        assertEquals("[plik9.txt, plik8.txt, plik7.txt, plik6.txt, plik5.txt, plik4.txt, plik3.txt, plik2.txt, "
                + "plik1.txt, plik0.txt]", names.toString());
    }

    @Test
    public void settingsTabListsOptionsAndAutoUploadModeStopsOrStartsService() {
        selectTab(MainTab.SETTINGS);
        // The settings list is the first child of the content container.
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        final String[] headers = new String[list.getCount()];
        for (int i = 0; i < headers.length; i++) {
            // Each row's text1 is its header; the four rows give the four headers checked below,
            // in order.
            headers[i] = text(list.getAdapter().getView(i, null, list), android.R.id.text1);
        }
        assertEquals(activity.getString(R.string.settings_streaming_option_header) + ", "
                + activity.getString(R.string.settings_image_quality_header) + ", "
                + activity.getString(R.string.settings_auto_upload_streaming_option_header) + ", "
                + activity.getString(R.string.browse_sort_order_option_header), String.join(", ", headers));

        final String[] modes = activity.getResources().getStringArray(R.array.auto_upload_type_options);
        // Draining the start records left by earlier work makes the next recorded start below the
        // one caused by choice 2.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
            // earlier starts
        }
        // Row 2 is the auto-upload row: choice 3 stops PersistentService, stores index 3 and shows
        // modes[3] as the row's summary in text2.
        choose(list, 2, 3);
        assertEquals(PersistentService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(3, OnetDiscApplication.getInstance().settings.getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM));
        assertEquals(modes[3], text(list.getAdapter().getView(2, null, list), android.R.id.text2));
        // Choosing 2 on the same row starts PersistentService again.
        choose(list, 2, 2);
        assertEquals(PersistentService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void drawerQuotaFollowsServerAfterUploadAndDelete() throws Exception {
        // Row 0 of the drawer adapter is the quota header.
        final TextView percent = activity.drawerList.getAdapter().getView(0, null, activity.drawerList)
                .findViewById(R.id.percent_tv);
        // The percentages follow the server's starting content and quota: 30% at first, 50% after
        // the 2 MiB upload, and 20% after raport.pdf is deleted.
        waitFor(() -> "30%".equals(percent.getText().toString()));
        final File photo = new File(activity.getCacheDir(), "duze.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 2 * 1024 * 1024 zero bytes, 2 MiB, moves the label from 30% to 50%.
            out.write(new byte[2 * 1024 * 1024]);
        }
        UploadService.uploadFile(photo, ROOT, false);
        waitFor(() -> "50%".equals(percent.getText().toString()));

        final Bundle args = new Bundle();
        args.putString(FileActionsDialog.argPath, ROOT + "/raport.pdf");
        // The test never creates raport.pdf, so it is a file the server starts with; deleting it
        // drops the quota to 20%.
        new DeleteSingleTask(activity.getSupportFragmentManager(), args).start();
        waitFor(() -> "20%".equals(percent.getText().toString()));
    }

    /** Taps the setting's row and picks a choice in its dialog. */
    private static void choose(final ListView list, final int row, final int choice) {
        // The view passed to the click is a fresh view built by the adapter, not the one on
        // screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor(() -> true);
        // The latest dialog is the one opened by the row click.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).getChildAt(choice).performClick();
        // The choice is stored only on confirming with yes_btn, and the second wait lets that take
        // effect before the caller checks it.
        dialog.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> true);
    }

    /**
     * Reads a TextView by id from a row, as a plain string.
     */
    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
