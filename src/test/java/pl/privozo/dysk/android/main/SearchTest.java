/*
 * Runs one search scenario against a DriveServer: the phrase dialog opened from the bottom bar,
 * the SearchActivity started from it, and the two result folders opened back in MainActivity. The
 * main activity is kept as an ActivityController, so the intents the result screens start can be
 * delivered to it with newIntent. rows and names read the results list through the adapter that
 * the list's HeaderViewListAdapter wraps, so header rows are never counted.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.SearchActivity;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * Search from the browser's bottom bar: the phrase dialog, the results from the server, and a
 * tapped folder opened in the main screen, at once when cached, else once its subtree arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class SearchTest {
    private DriveServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchListsServerResultsAndTappedFolderOpensInMain() throws Exception {
        // Setup happens inside the test, and tearDown still stops the server started here.
        server = DriveTestSupport.startServer();
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, DriveTestSupport.PASSWORD, true));
        OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("autoupload_confirmed", true).commit();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = main.get().findViewById(R.id.list);
        // Two rows means the root listing has loaded before the search starts.
        waitFor(() -> list.getAdapter().getCount() >= 2);

        main.get().findViewById(R.id.bottom_search_btn).performClick();
        waitFor(() -> true);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final EditText phrase = dialog.findViewById(R.id.name_et);
        // Confirming with an empty phrase sets an error on the field, keeps the dialog open and
        // starts nothing.
        dialog.findViewById(R.id.yes_btn).performClick();
        assertEquals(main.get().getString(R.string.phrase_incorrect), String.valueOf(phrase.getError()));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        phrase.setText("zdj");
        dialog.findViewById(R.id.yes_btn).performClick();
        // A valid phrase starts SearchActivity; the same intent is reused for both result screens
        // below.
        final Intent search = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        // a folder added on the server after the tree was cached
        server.putFolder(LOGIN, ROOT + "/Stare zdjecia");
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // The title is the search label prefix followed by the phrase.
        assertEquals(results.getString(R.string.search_label_prefix) + "zdj", String.valueOf(results.getDelegate().getSupportActionBar().getTitle()));
        final SearchActivity first = results;
        waitFor(() -> rows(first).size() == 2);
        // Both results come from the server, including the folder put there after the listing was
        // loaded, in this order.
        assertEquals("[Stare zdjecia, Zdjecia]", names(results).toString());

        // Zdjecia, at index 1, is already cached, so the results screen finishes within the same
        // click.
        rows(results).get(1).performClick();
        assertTrue(results.isFinishing());
        // The intent the results screen started is handed to the running main activity, which
        // opens the folder and shows its name as the title.
        main.newIntent(shadowOf(results).getNextStartedActivity());
        assertEquals("Zdjecia", String.valueOf(main.get().getDelegate().getSupportActionBar().getTitle()));

        // A second results screen is built from the same search intent and lists the same two
        // rows.
        final SearchActivity second = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        waitFor(() -> rows(second).size() == 2);
        // Stare zdjecia is not cached yet, so finishing waits until its subtree arrives; hence a
        // poll here instead of an immediate check.
        rows(second).get(0).performClick();
        waitFor(second::isFinishing);
        main.newIntent(shadowOf(second).getNextStartedActivity());
        assertEquals("Stare zdjecia", String.valueOf(main.get().getDelegate().getSupportActionBar().getTitle()));
    }

    private static List<View> rows(final SearchActivity activity) {
        final ListView list = activity.findViewById(R.id.list);
        // Unwrapping the HeaderViewListAdapter leaves only the result rows.
        final FileListAdapter adapter = (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh by the adapter, so a click on it runs the listeners the
            // adapter set.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> names(final SearchActivity activity) {
        final List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            // Collects each row's file_name text in adapter order.
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }
}
