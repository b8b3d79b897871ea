package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Formatter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * The main screen's browser against the stand-in drive server: the root lists the server's
 * folders and files with their names and sizes, and tapping a folder opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class BrowseTest {
    private DriveServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rootListsServerTreeAndFolderTapOpensIt() throws Exception {
        server = DriveTestSupport.startServer();
        server.putFolder(DriveTestSupport.LOGIN, DriveTestSupport.ROOT + "/Archiwum");
        assertTrue(OnetDiscApplication.apiClient.login(null, DriveTestSupport.LOGIN, true, DriveTestSupport.PASSWORD, true));
        OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("autoupload_confirmed", true).commit();

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DriveTestSupport.waitFor(() -> rows(activity).size() == 3);

        // folders first, by name; a file with its size
        List<View> rows = rows(activity);
        assertEquals("Archiwum", text(rows.get(0), R.id.file_name));
        assertEquals("Zdjecia", text(rows.get(1), R.id.file_name));
        assertEquals("raport.pdf", text(rows.get(2), R.id.file_name));
        assertTrue(text(rows.get(2), R.id.file_details).startsWith(Formatter.formatShortFileSize(activity, 3 * 1024 * 1024)));

        rows.get(1).performClick();
        rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("lato.jpg", text(rows.get(0), R.id.file_name));
        assertTrue(text(rows.get(0), R.id.file_details).startsWith(Formatter.formatShortFileSize(activity, 3)));
        assertEquals("Zdjecia", String.valueOf(activity.c().a().a()));
    }

    private static List<View> rows(final MainActivity activity) {
        final AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        final FileListAdapter adapter = (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
