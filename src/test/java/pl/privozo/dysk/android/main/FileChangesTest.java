/*
 * Drives MainActivity under Robolectric through rename, new-folder, delete, move, public-link and
 * folder-share jobs. Each result is checked both on the DriveServer started for the test and in
 * the rendered file list. setUp logs the shared API client in and waits until the root list shows
 * its two entries, Zdjecia and raport.pdf, so every test starts from that root. The helpers find
 * rows by their shown name, open a row or bottom-bar menu, click an entry by its label and return
 * the latest dialog, so a test can carry on from whatever that click opened.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.ROOT;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.main.dialogs.ConfirmDeleteDialog;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.play.R;
import pl.privozo.dysk.api.FileListItem;
import standin.server.DriveServer;

/**
 * File jobs that change the server, each run from the main screen's menus against the stand-in
 * drive server and checked on the server and in the list afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class FileChangesTest {
    /**
     * Extra accounts that exist on the server only after a test calls addAccount for them; setUp
     * creates neither.
     */
    private static final String OLA = "ola@example.pl";
    private static final String EWA = "ewa@example.pl";
    /**
     * A new server for each test, stopped again in tearDown.
     */
    private DriveServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        // Besides the login, marks auto-upload as confirmed so the auto-upload dialog that
        // MainScreenTest sees at start-up does not open over the screen these tests click.
        app.settings.prefs.edit().putString("login", LOGIN).putBoolean("autoupload_confirmed", true).commit();
        // The API client must be logged in before the activity is built; a failed login fails
        // setUp.
        assertTrue(OnetDiscApplication.apiClient.login(null, LOGIN, true, PASSWORD, true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The root is expected to hold exactly two entries before any test acts.
        waitFor(() -> names().size() == 2);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one has to be stopped here.
        server.stop();
    }

    /**
     * The rename box opens with the name minus its extension, and the extension is added back on
     * save. Blank names and names with a slash or colon get an error, keep the box open and change
     * nothing on the server. "faktura" becomes faktura.pdf with the same 3 MiB content.
     */
    @Test
    public void renameKeepsExtensionAndRefusesBadNames() {
        Dialog input = menu("raport.pdf", R.string.ctx_chg_name);
        final EditText name = input.findViewById(R.id.name_et);
        assertEquals("raport", name.getText().toString());
        // Each bad name is used as the assertion message, so a failure shows which one was let
        // through.
        for (String bad : new String[]{"  ", "a/b", "zły:znak"}) {
            name.setText(bad);
            yes(input);
            assertNotNull(bad, name.getError());
            assertTrue(bad, input.isShowing());
        }
        // None of the refused names may have renamed the file.
        assertTrue(server.exists(LOGIN, ROOT + "/raport.pdf"));

        name.setText("faktura");
        yes(input);
        waitFor(() -> names().contains("faktura.pdf"));
        assertFalse(server.exists(LOGIN, ROOT + "/raport.pdf"));
        // The renamed file keeps its bytes: 3 * 1024 * 1024 = 3145728.
        assertEquals(3 * 1024 * 1024, server.readFile(LOGIN, ROOT + "/faktura.pdf").length);
        assertEquals(List.of("Zdjecia", "faktura.pdf"), names());
    }

    @Test
    public void newFolderInCurrentFolderAndExistingNameRefused() throws Exception {
        // Moves the list into Zdjecia, so the new folder has to be created there and not in the
        // root.
        open("Zdjecia");
        Dialog input = addFolder();
        ((EditText) input.findViewById(R.id.name_et)).setText("Wakacje");
        yes(input);
        waitFor(() -> names().contains("Wakacje"));
        assertTrue(server.exists(LOGIN, ROOT + "/Zdjecia/Wakacje"));
        assertEquals(List.of("Wakacje", "lato.jpg"), names());

        // Asking for the same name a second time gives the general error toast and leaves the list
        // as it was.
        input = addFolder();
        ((EditText) input.findViewById(R.id.name_et)).setText("Wakacje");
        // Clears earlier toasts so that toast() returns the one raised by this click.
        ShadowToast.reset();
        yes(input);
        assertEquals(activity.getString(R.string.general_ex_txt), toast());
        assertEquals(List.of("Wakacje", "lato.jpg"), names());

        // the open folder deleted elsewhere meanwhile
        OnetDiscApplication.apiClient.delete(List.of(ROOT + "/Zdjecia"));
        // The list still shows Zdjecia, which is now gone from the server; the toast names the
        // missing folder's path.
        input = addFolder();
        ((EditText) input.findViewById(R.id.name_et)).setText("Zima");
        ShadowToast.reset();
        yes(input);
        assertEquals(activity.getString(R.string.p1_nx_folder, ROOT + "/Zdjecia"), toast());
    }

    @Test
    public void deleteAsksFirstThenDeletesItemSelectionShareAndOpenFolder() {
        Dialog ask = menu("raport.pdf", R.string.ctx_remove);
        // The question names the item about to be deleted.
        assertEquals(activity.getString(R.string.delete_question, "raport.pdf"), text(ask, R.id.headerText));
        // Answering No must leave the file on the server.
        ask.findViewById(R.id.no_btn).performClick();
        waitFor(() -> true);
        assertTrue(server.exists(LOGIN, ROOT + "/raport.pdf"));
        yes(menu("raport.pdf", R.string.ctx_remove));
        waitFor(() -> !names().contains("raport.pdf"));
        assertFalse(server.exists(LOGIN, ROOT + "/raport.pdf"));

        // an incoming share is given up: gone from this account, kept by its owner
        server.addAccount(OLA, "haslo123");
        // Ola owns Wspolne and shares it with this account read-write, so it shows in this
        // account's root as an incoming share.
        server.putFolder(OLA, ROOT + "/Wspolne");
        server.share(OLA, ROOT + "/Wspolne", LOGIN, "rw");
        // Two plain files that the bottom-bar selection below will delete together.
        server.putFile(LOGIN, ROOT + "/a.txt", new byte[]{1});
        server.putFile(LOGIN, ROOT + "/b.txt", new byte[]{2});
        // Makes the list reload from the server; the four entries are Zdjecia, Wspolne, a.txt and
        // b.txt.
        ProxyService.refresh();
        waitFor(() -> names().size() == 4);
        // For an incoming share the menu offers giving the share up, and the question names the
        // folder.
        ask = menu("Wspolne", R.string.ctx_give_up_share);
        assertEquals(activity.getString(R.string.reject_inc_share_question, "Wspolne"), text(ask, R.id.headerText));
        yes(ask);
        waitFor(() -> !names().contains("Wspolne"));
        assertTrue(server.exists(OLA, ROOT + "/Wspolne"));
        // The owner keeps the folder, but it no longer has any shares.
        assertTrue(server.shares(OLA, ROOT + "/Wspolne").isEmpty());

        // a selection from the bottom bar
        row("a.txt").performLongClick();
        row("b.txt").performClick();
        activity.findViewById(R.id.bottom_del_btn).performClick();
        waitFor(() -> true);
        ask = ShadowDialog.getLatestDialog();
        // For a group the question names no item.
        assertEquals(activity.getString(R.string.delete_group_question), text(ask, R.id.headerText));
        yes(ask);
        waitFor(() -> names().equals(List.of("Zdjecia")));
        assertFalse(server.exists(LOGIN, ROOT + "/a.txt") || server.exists(LOGIN, ROOT + "/b.txt"));

        // the open folder deleted: the list goes back to its parent
        open("Zdjecia");
        // The confirm dialog is built directly with the open folder's path and name, and shown on
        // the activity.
        final Bundle args = new Bundle();
        args.putString(FileActionsDialog.argPath, ROOT + "/Zdjecia");
        args.putString(FileActionsDialog.argName, "Zdjecia");
        ConfirmDeleteDialog.newInstance(args).show(activity.getSupportFragmentManager(), null);
        waitFor(() -> true);
        yes(ShadowDialog.getLatestDialog());
        // The list ends up empty and shows the root again, which the browse-tab title confirms.
        waitFor(() -> names().isEmpty() && !server.exists(LOGIN, ROOT + "/Zdjecia"));
        assertEquals(activity.getString(R.string.main_tab_browse), String.valueOf(activity.getDelegate().getSupportActionBar().getTitle()));
    }

    @Test
    public void moveThroughChooserAndSameOrOwnFolderRefused() {
        // context menu: the chooser lists folders, its back goes up first, choose moves there
        menu("raport.pdf", R.string.ctx_move);
        // Robolectric records the chooser start without launching it, so the test builds
        // ChooserActivity from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, started.intent).setup().get();
        // Only folders are listed: raport.pdf is missing from the chooser's root.
        waitFor(() -> names(chooser).equals(List.of("Zdjecia")));
        row(chooser, "Zdjecia").performClick();
        waitFor(() -> true);
        // Inside Zdjecia nothing is listed, although the folder holds lato.jpg.
        assertEquals(List.of(), names(chooser));
        // Back inside the chooser goes up one level instead of closing it.
        chooser.onBackPressed();
        assertFalse(chooser.isFinishing());
        assertEquals(List.of("Zdjecia"), names(chooser));
        // Enters Zdjecia again; yes then returns that current folder as dest_dirname.
        row(chooser, "Zdjecia").performClick();
        chooser.findViewById(R.id.yes_btn).performClick();
        assertTrue(chooser.isFinishing());
        final Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(ROOT + "/Zdjecia", result.getStringExtra("dest_dirname"));
        // The chooser's result has to be handed to the main activity by hand.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> names().equals(List.of("Zdjecia")));
        assertTrue(server.exists(LOGIN, ROOT + "/Zdjecia/raport.pdf"));
        assertFalse(server.exists(LOGIN, ROOT + "/raport.pdf"));

        // bottom bar: the folder into its own folder, then into itself
        for (boolean intoItself : new boolean[]{false, true}) {
            row("Zdjecia").performLongClick();
            activity.findViewById(R.id.bottom_mov_btn).performClick();
            started = shadowOf(activity).getNextStartedActivityForResult();
            final ChooserActivity again = Robolectric.buildActivity(ChooserActivity.class, started.intent).setup().get();
            // At the chooser's root only Zdjecia is listed.
            waitFor(() -> names(again).size() == 1);
            if (intoItself) {
                row(again, "Zdjecia").performClick();
            }
            again.findViewById(R.id.yes_btn).performClick();
            ShadowToast.reset();
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
            assertEquals(activity.getString(R.string.general_ex_txt), toast());
            assertEquals(List.of("Zdjecia"), names());
            assertFalse(browser().isBottomBarVisible());
        }
        // After both refused moves the folder's content is intact and no copy is nested inside it.
        assertTrue(server.exists(LOGIN, ROOT + "/Zdjecia/lato.jpg"));
        assertFalse(server.exists(LOGIN, ROOT + "/Zdjecia/Zdjecia"));
    }

    @Test
    public void publicLinkCreatedCopiedSharedCancelledAndFailuresShown() throws Exception {
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Creating a link fills the item's link and puts its address on the clipboard.
        menu("raport.pdf", R.string.ctx_create_publink);
        waitFor(() -> item("raport.pdf").link != null);
        final String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The address is the server URL, then /p/, then the link id.
        assertEquals(server.url() + "/p/" + item("raport.pdf").link.getLinkId(), url);
        // The link serves the whole 3145728-byte file.
        assertEquals(3 * 1024 * 1024, fetch(url));

        // Cleared so the copy entry has to put the address back itself.
        clipboard.clearPrimaryClip();
        menu("raport.pdf", R.string.ctx_copy_publink);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu("raport.pdf", R.string.ctx_share_publink);
        assertEquals(url, sharedText());

        menu("raport.pdf", R.string.ctx_cancel_publink);
        waitFor(() -> item("raport.pdf").link == null);
        // After cancelling, the address gives 404, so fetch returns -404.
        assertEquals(-404, fetch(url));
        // no link yet: sharing creates one first
        menu("raport.pdf", R.string.ctx_share_publink);
        waitFor(() -> item("raport.pdf").link != null);
        final String shared = sharedText();
        // The new link is a different address from the cancelled one.
        assertTrue(shared.startsWith(server.url() + "/p/") && !shared.equals(url));

        // With a limit of one link, already used by raport.pdf, linking the folder fails with the
        // prefix and suffix message joined by a space.
        server.setLinkLimit(1);
        ShadowToast.reset();
        menu("Zdjecia", R.string.ctx_create_publink);
        assertEquals(activity.getString(R.string.l1_generic_prefix) + " " + activity.getString(R.string.l1_2_3_suffix), toast());
        // deleted meanwhile elsewhere: its message, and the list follows
        OnetDiscApplication.apiClient.delete(List.of(ROOT + "/Zdjecia"));
        ShadowToast.reset();
        menu("Zdjecia", R.string.ctx_create_publink);
        assertEquals(activity.getString(R.string.p1_nx_folder, ROOT + "/Zdjecia"), toast());
        waitFor(() -> names().equals(List.of("raport.pdf")));

        // the bottom bar links one item at a time
        server.setLinkLimit(5);
        server.putFile(LOGIN, ROOT + "/notatki.txt", new byte[]{5});
        ProxyService.refresh();
        waitFor(() -> names().size() == 2);
        row("notatki.txt").performLongClick();
        // With two items selected the link button is disabled; clicking raport.pdf again leaves
        // one item and enables it.
        row("raport.pdf").performClick();
        final View linkButton = activity.findViewById(R.id.bottom_lnk_btn);
        assertFalse(linkButton.isEnabled());
        row("raport.pdf").performClick();
        assertTrue(linkButton.isEnabled());
        linkButton.performClick();
        waitFor(() -> item("notatki.txt").link != null);
        // The copied address serves notatki.txt's single byte.
        assertEquals(1, fetch(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void shareFolderListsUsersGrantsAndRevokes() {
        server.addAccount(OLA, "haslo123");
        server.addAccount(EWA, "haslo456");
        // Starts with a read-only share to Ola, and waits until the item is marked as an outgoing
        // share.
        server.share(LOGIN, ROOT + "/Zdjecia", OLA, "r");
        ProxyService.refresh();
        waitFor(() -> item("Zdjecia").elem.isOutgoingShare());

        final Dialog share = menu("Zdjecia", R.string.ctx_share);
        final ListView users = share.findViewById(R.id.users_lv);
        // Ola's row shows read checked and write unchecked.
        assertEquals(1, users.getCount());
        View user = users.getAdapter().getView(0, null, users);
        assertEquals(OLA, ((TextView) user.findViewById(R.id.share_item_login)).getText().toString());
        assertTrue(((CheckBox) user.findViewById(R.id.share_item_cb_r)).isChecked());
        assertFalse(((CheckBox) user.findViewById(R.id.share_item_cb_w)).isChecked());

        // bad addresses are refused before anything is sent; an unknown user by the server
        final EditText email = share.findViewById(R.id.share_email_et);
        // Rejected as a malformed address with the incorrect-email error.
        email.setText("ewa@example");
        yes(share);
        assertEquals(activity.getString(R.string.LoginIncorrectEmail), String.valueOf(email.getError()));
        // Rejected as the user's own address with the own-share error.
        email.setText(" JAN@example.pl");
        yes(share);
        assertEquals(activity.getString(R.string.own_share_error), String.valueOf(email.getError()));
        // A well-formed but unknown address reaches the server and fails with a toast naming the
        // folder; the share list stays as it was.
        email.setText("nikt@example.pl");
        ShadowToast.reset();
        yes(share);
        assertEquals(activity.getString(R.string.share_chg_s2_generic, "Zdjecia"), toast());
        assertEquals(1, users.getCount());
        assertEquals(List.of(OLA), List.copyOf(server.shares(LOGIN, ROOT + "/Zdjecia").keySet()));

        // Typed in mixed case, yet stored as the lower-case EWA. With the new-user box checked she
        // is expected to get "rw".
        email.setText("Ewa@Example.pl");
        ((CheckBox) share.findViewById(R.id.share_new_user_cb)).setChecked(true);
        yes(share);
        waitFor(() -> users.getCount() == 2);
        assertEquals(Map.of(OLA, "r", EWA, "rw"), server.shares(LOGIN, ROOT + "/Zdjecia"));
        assertEquals(activity.getString(R.string.share_state_chg_succ, "Zdjecia"), ShadowToast.getTextOfLatestToast());

        // clearing the read box takes the user's share away
        user = users.getAdapter().getView(0, null, users);
        ((CheckBox) user.findViewById(R.id.share_item_cb_r)).setChecked(false);
        // Row 0 is Ola; unchecking read removes her share, leaving only Ewa.
        waitFor(() -> server.shares(LOGIN, ROOT + "/Zdjecia").size() == 1);
        assertEquals(Map.of(EWA, "rw"), server.shares(LOGIN, ROOT + "/Zdjecia"));
    }

    // --- helpers

    private FileListItem item(final String name) {
        // Searches the browser fragment's adapter by the name FileHelper gives each item, and
        // throws AssertionError if nothing matches.
        final FileListAdapter adapter = browser().getItemAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(FileHelper.getName(adapter.getItem(i)))) {
                return adapter.getItem(i);
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** The text offered to other apps through the last chooser started. */
    private static String sharedText() {
        waitFor(() -> true);
        // The chooser intent is taken from the application's shadow.
        final Intent chooser = shadowOf(OnetDiscApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text travels in the ACTION_SEND intent wrapped inside the chooser intent.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The length a public address serves, or minus its HTTP status when it serves nothing. */
    private static long fetch(final String url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // For example, a 200 response with a 3 MiB body gives 3145728, and a 404 gives -404.
            return conn.getResponseCode() == 200 ? conn.getInputStream().readAllBytes().length : -conn.getResponseCode();
        } finally {
            // Disconnects on both paths, including when reading the body throws.
            conn.disconnect();
        }
    }

    private static void yes(final Dialog dialog) {
        dialog.findViewById(R.id.yes_btn).performClick();
    }

    private static String toast() {
        // Waits for any toast at all, so callers reset ShadowToast first or they would read an
        // older one.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(final Dialog dialog, final int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private FileBrowserFragment browser() {
        // The cast holds only while the browse tab is in R.id.content.
        return (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void open(final String folder) {
        row(folder).performClick();
        waitFor(() -> true);
    }

    private List<View> rows(final Activity screen) {
        final AbsListView list = screen.findViewById(R.id.list);
        // The ListView adapter is a HeaderViewListAdapter; unwrapping it keeps positions free of
        // header rows.
        final FileListAdapter adapter = (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a new row for every position, so rows can be read even if
            // they are not laid out.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private List<String> names() {
        return names(activity);
    }

    private List<String> names(final Activity screen) {
        final List<String> names = new ArrayList<>();
        for (View row : rows(screen)) {
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private View row(final String name) {
        return row(activity, name);
    }

    private View row(final Activity screen, final String name) {
        for (View row : rows(screen)) {
            // Returns the first row whose shown name matches exactly.
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Dialog addFolder() {
        activity.findViewById(R.id.bottom_add_btn).performClick();
        waitFor(() -> true);
        // The first add_menu_items entry is expected to open the folder-name dialog.
        return click(ShadowDialog.getLatestDialog(), activity.getResources().getStringArray(R.array.add_menu_items)[0]);
    }

    /** Opens the row's file menu and picks the entry; returns the dialog shown next. */
    private Dialog menu(final String name, final int label) {
        // The row's menu button opens the file-actions dialog that click() searches.
        row(name).findViewById(R.id.file_menu_btn).performClick();
        waitFor(() -> true);
        return click(ShadowDialog.getLatestDialog(), activity.getString(label));
    }

    private Dialog click(final Dialog menu, final String label) {
        final ListView list = menu.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Menu items are compared as the label strings themselves.
            if (label.equals(list.getItemAtPosition(i))) {
                // No view is passed, and position and id are both i.
                list.performItemClick(null, i, i);
                waitFor(() -> true);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }
}
