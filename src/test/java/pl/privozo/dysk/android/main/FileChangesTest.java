package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * File jobs that change the server, each run from the main screen's menus against the stand-in
 * drive server and checked on the server and in the list afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class FileChangesTest {
    private DriveServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        app.settings.prefs.edit().putString("login", LOGIN).putBoolean("autoupload_confirmed", true).commit();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> names().size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void renameKeepsExtensionAndRefusesBadNames() {
        Dialog input = menu("raport.pdf", R.string.ctx_chg_name);
        final EditText name = input.findViewById(R.id.name_et);
        assertEquals("raport", name.getText().toString());
        for (String bad : new String[]{"  ", "a/b", "..", "zły:znak"}) {
            name.setText(bad);
            input.findViewById(R.id.yes_btn).performClick();
            assertNotNull(bad, name.getError());
            assertTrue(bad, input.isShowing());
        }
        assertTrue(server.exists(LOGIN, ROOT + "/raport.pdf"));

        name.setText("faktura");
        input.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> names().contains("faktura.pdf"));
        assertFalse(server.exists(LOGIN, ROOT + "/raport.pdf"));
        assertEquals(3 * 1024 * 1024, server.readFile(LOGIN, ROOT + "/faktura.pdf").length);
        assertEquals(List.of("Zdjecia", "faktura.pdf"), names());
    }

    @Test
    public void newFolderInCurrentFolderAndExistingNameRefused() {
        open("Zdjecia");
        Dialog input = addFolder();
        ((EditText) input.findViewById(R.id.name_et)).setText("Wakacje");
        input.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> names().contains("Wakacje"));
        assertTrue(server.exists(LOGIN, ROOT + "/Zdjecia/Wakacje"));
        assertEquals(List.of("Wakacje", "lato.jpg"), names());

        input = addFolder();
        ((EditText) input.findViewById(R.id.name_et)).setText("Wakacje");
        ShadowToast.reset();
        input.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.general_ex_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Wakacje", "lato.jpg"), names());
    }

    // --- helpers

    private FileBrowserFragment browser() {
        return (FileBrowserFragment) activity.getSupportFragmentManager().a(R.id.content);
    }

    private void open(final String folder) {
        row(folder).performClick();
        waitFor(() -> true);
    }

    private List<View> rows() {
        final AbsListView list = activity.findViewById(R.id.list);
        final FileListAdapter adapter = (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private List<String> names() {
        final List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private View row(final String name) {
        for (View row : rows()) {
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Dialog addFolder() {
        activity.findViewById(R.id.bottom_add_btn).performClick();
        waitFor(() -> true);
        return click(ShadowDialog.getLatestDialog(), activity.getResources().getStringArray(R.array.add_menu_items)[0]);
    }

    /** Opens the row's file menu and picks the entry; returns the dialog shown next. */
    private Dialog menu(final String name, final int label) {
        row(name).findViewById(R.id.file_menu_btn).performClick();
        waitFor(() -> true);
        return click(ShadowDialog.getLatestDialog(), activity.getString(label));
    }

    private Dialog click(final Dialog menu, final String label) {
        final ListView list = menu.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                waitFor(() -> true);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }
}
