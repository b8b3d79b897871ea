/*
 * Shows a folder's entries in a list or grid, keeps a multi-selection driven by item checkboxes,
 * and enables bottom-bar actions to match what the selection allows. It also starts uploads from
 * the camera, the gallery or a file picker, and tracks running downloads through a DownloadManager
 * cursor. Subclasses load and sort the data, and refresh() calls their hooks after ProxyService
 * status arrives, whether from onResume or a RefreshReceiver broadcast. The package helpers read
 * its package-level state directly: BottomBarClickListener uses selected and pendingAction, and
 * ContentChangeObserver uses items and downloadCursor with its column indices. onCreateView must
 * run before any method that touches rootView, listView, emptyView or the bottom containers.
 */
package pl.privozo.dysk.android.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.technotalkative.multiphotoselect.MultiPhotoSelectActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.openintents.filemanager.IntentFilterActivity;

import pl.droidsonroids.imagehelpers.CameraHelper;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.dialog.Callback;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.tasks.MoveItemsTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.play.R;

public abstract class BaseFileListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    protected static final FileHelper helper = new FileHelper();

    /**
     * Last loaded folder metadata. While it is null, refresh skips reprocessing elements and
     * ContentChangeObserver ignores download changes.
     */
    protected MngMetaInfElemList metaInfoList;
    /**
     * Entries of the shown folder. sortItems copies them into the adapter, and selections are
     * checked against their paths.
     */
    protected final ArrayList<FileListItem> items = new ArrayList<>();
    protected String currentPath = "/Sky Moje Dokumenty";

    /**
     * The class name prefixes the saved-state keys so they do not collide with other entries in
     * the same Bundle.
     */
    private static final String className = BaseFileListFragment.class.getName();
    private static final String selectionMapKey = className + "SEL_MAP";
    private static final String selectionKey = className + "sel";
    private static final String folderKey = className + "folder";

    protected SwipeRefreshLayout swipeRefresh;
    protected View rootView;
    protected TextView emptyView;
    protected AbsListView listView;
    private ImageButton typeButton;
    private ViewGroup bottomContextButtons;
    private boolean bottomBarShown;
    protected ViewGroup goToParentItem;
    protected View bottomBar;
    protected PublicLinkListStatus publicLinks;
    /**
     * One enabled flag per child position of bottomContextButtons, recomputed from the selection
     * by updateBottomButtons.
     */
    private final boolean[] buttonEnabled = new boolean[] {false, false, false, false};
    /**
     * Selection in click order, saved across recreation through onSaveInstanceState.
     * onCheckedChanged adds an entry only if an equal one is not already present.
     */
    protected List<FileItem> selected = new LinkedList<>();
    /**
     * Both observers are registered in onResume and removed in onPause, so they only fire while
     * the fragment is resumed.
     */
    private final BroadcastReceiver receiver = new RefreshReceiver(this);
    ContentChangeObserver contentObserver = new ContentChangeObserver(this);
    /**
     * Stays null on API levels up to Honeycomb, when the query throws, or when a needed column is
     * missing. The four indices below are only meaningful while it is non-null.
     */
    Cursor downloadCursor;
    int bytesSoFarIndex;
    int totalSizeIndex;
    int uriIndex;
    int idIndex;
    /**
     * Set once this fragment has launched the camera. It stops onResume from clearing the app-wide
     * camera-active setting.
     */
    private boolean cameraStarted;

    static final int actionPickFromGallery = 1;
    static final int actionPickFromFileSystem = 2;
    static final int actionTakePhoto = 0;
    /**
     * Which action to replay after the storage permission is granted. -1 matches no case, so
     * onRequestPermissionsResult returns without doing anything.
     */
    int pendingAction = -1;
    private Callback pendingCallback = null;

    public BaseFileListFragment() {
        // A retained instance survives configuration changes, so items, selected and
        // downloadCursor carry over without being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(selectionKey, isBottomBarVisible());
        outState.putString(folderKey, currentPath);
        // LinkedList is Serializable, so the selection goes into the Bundle as a whole and is cast
        // back in onCreate.
        outState.putSerializable(selectionMapKey, (Serializable) selected);
    }

    protected abstract void loadFolder(String path);

    protected abstract void onStatusLoaded(Triple<MngFileTreeStatus,
            PublicLinkListStatus, MngFileTreeStatus> status);

    protected abstract void processElement(final MngMetaInfElem elem);

    /**
     * Keeps the first occurrence of each path in selection order. For example, selections with
     * paths a, b, a give [a, b]. Each contains check is linear, so the cost grows quadratically.
     */
    protected final ArrayList<String> getSelectedPaths() {
        final ArrayList<String> paths = new ArrayList<>(selected.size());

        for (FileItem file : selected) {
            if (!paths.contains(file.path)) {
                paths.add(file.path);
            }
        }

        return paths;
    }

    protected abstract Comparator<FileListItem> getComparator();
    public abstract void refreshCurrentDir();
    protected abstract void loadData();

    /**
     * Both flags can be set in one call. The upload branch re-runs processElement on every element
     * of the current metadata and redraws. The content branch fetches fresh status, hands the
     * first part to onStatusLoaded, keeps the second as publicLinks, then reloads a folder.
     */
    protected void refresh(final String deletedPath, final String lastPath,
                           final boolean contentChanged, final boolean uploadProgressChanged) {
        // Stops the spinner that onCreateView started, whichever flags are set.
        swipeRefresh.setRefreshing(false);
        if (uploadProgressChanged) {
            if (metaInfoList != null) {
                for (MngMetaInfElem elem : metaInfoList.getElements()) {
                    processElement(elem);
                }
            }

            refreshView();
            updateEmptyView();
        }

        if (contentChanged) {
            final Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> status =
                    ProxyService.getStatus(true);
            if (status.first != null) {
                onStatusLoaded(status);
            }

            if (status.second != null) {
                publicLinks = status.second;
            }

            // If the deleted path is the folder on screen, loadData is called because that folder
            // is gone. Otherwise lastPath is loaded, or currentPath when lastPath is null. The
            // onResume and RefreshReceiver calls both pass a null lastPath, so for them it comes
            // down to loadData or currentPath.
            if (deletedPath != null && deletedPath.equals(currentPath)) {
                loadData();
            } else if (lastPath != null) {
                loadFolder(lastPath);
            } else {
                loadFolder(currentPath);
            }

            updateEmptyView();
        }
    }

    protected void onSortClicked() {}

    @SuppressLint("NewApi")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only non-null after the process was recreated. A retained instance skips onCreate on
        // configuration changes.
        if (savedInstanceState != null) {
            currentPath = savedInstanceState.getString(folderKey);
            selected = (List<FileItem>) savedInstanceState.getSerializable(selectionMapKey);
            if (savedInstanceState.getBoolean(selectionKey)) {
                bottomBarShown = true;
            }
        }

        // Watches only downloads that are paused, pending or running. The status constants are bit
        // flags, so OR-ing them matches any of the three.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            DownloadManager mgr = (DownloadManager) getActivity()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                downloadCursor = mgr.query(new DownloadManager.Query().setFilterByStatus(
                        DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING |
                                DownloadManager.STATUS_RUNNING));
            } catch (IllegalArgumentException ignored) {}

            if (downloadCursor != null) {
                bytesSoFarIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                totalSizeIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                uriIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_URI);
                idIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID);
                // These three columns are the ones ContentChangeObserver reads. If any is missing,
                // the cursor is closed and dropped so the observer is never registered on it.
                if (bytesSoFarIndex == -1 || totalSizeIndex == -1 || uriIndex == -1) {
                    downloadCursor.close();
                    downloadCursor = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the storage-permission request made by pickFromGallery,
        // uploadFromFileSystem and the camera button. A grant replays pendingAction and then runs
        // pendingCallback. Code 3 replays nothing but still reaches the callback, while unknown
        // codes return before it.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    switch (pendingAction) {
                        case actionTakePhoto:
                            takePhoto();
                            break;
                        case actionPickFromGallery:
                            pickFromGallery();
                            break;
                        case actionPickFromFileSystem:
                            uploadFromFileSystem();
                            break;
                        case 3:
                            break;
                        default:
                            return;
                    }

                    if (pendingCallback != null) {
                        pendingCallback.execute();
                    }
                } else {
                    // On denial, a dialog names the READ_EXTERNAL_STORAGE permission, and
                    // pendingAction is left as it was.
                    new AlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.permission_dialog_message) + " " +
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                            .setPositiveButton(getString(R.string.ok), new DismissDialogListener(this))
                            .create()
                            .show();
                }

            default:
                break;
        }
    }

    protected void onTypeClicked() {}
    protected void onAddClicked() {}

    @Override
    public void onClick(final View v) {}

    protected final void updateEmptyView() {
        // Needs onCreateView to have run first, because emptyView is only set there.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sorts items in place with the subclass comparator, then refills the adapter in that order.
     * The adapter always ends up mirroring items.
     */
    protected final void sortItems() {
        Collections.sort(items, getComparator());

        final FileListAdapter adapter = getItemAdapter();
        adapter.clear();

        for (FileListItem item : items) {
            adapter.add(item);
        }
    }

    /**
     * A ListView with a header wraps its adapter in HeaderViewListAdapter. Unwrap it to reach the
     * FileListAdapter set in setGridMode.
     */
    FileListAdapter getItemAdapter() {
        final ListAdapter adapter = listView.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? (FileListAdapter)
                (((HeaderViewListAdapter)adapter).getWrappedAdapter())
                : (FileListAdapter)adapter;
    }

    /**
     * Scans the selection and stops at the first item that is delete-restricted or download-only.
     * Those two flags disable every slot they affect, so the link and move flags of later items do
     * not matter. An item that is both counts as delete-only because it is checked first.
     */
    private void updateBottomButtons() {
        boolean anyDownloadOnly = false;
        boolean anyDeleteOnly = false, anyBlocksLink = false, anyBlocksMove = false;
        boolean singleBlocksMoveAndLink = false, singleHasLink = false;
        for (FileItem item : selected) {
            if (item.restrictedToDelete || item.limitedToDelete || item.onlyDeletable) {
                anyDeleteOnly = true;
                break;
            }

            if (item.downloadOnly) {
                anyDownloadOnly = true;
                break;
            }

            if (item.blocksLink) {
                anyBlocksLink = true;
            }

            if (item.blocksMoveAndLink || item.blocksMove) {
                anyBlocksMove = true;
            }
        }

        // Link-related flags for a single selection come only from that item. They are read even
        // when the scan above stopped early.
        if (selected.size() == 1) {
            final FileItem item = selected.get(0);
            singleBlocksMoveAndLink = item.blocksMoveAndLink;
            singleHasLink = item.blocksSingleLink;
        }

        for (int i = 0; i < buttonEnabled.length; i++) {
            buttonEnabled[i] = false;
        }

        // Rules: an empty selection enables nothing; any delete-only item enables only slot 1;
        // otherwise slot 0 is enabled, and unless an item is download-only, slot 1 is too. Slot 2
        // needs exactly one item with no link block, and slot 3 needs no move block. For example,
        // two plain files enable 0, 1 and 3, but not 2, because the size is not 1.
        if (!selected.isEmpty()) {
            if (anyDeleteOnly) {
                buttonEnabled[1] = true;
            } else {
                buttonEnabled[0] = true;
                if (!anyDownloadOnly) {
                    buttonEnabled[1] = true;
                    if (selected.size() == 1 && !singleBlocksMoveAndLink &&
                            !anyBlocksLink && !singleHasLink) {
                        buttonEnabled[2] = true;
                    }

                    if (!anyBlocksMove) {
                        buttonEnabled[3] = true;
                    }
                }
            }
        }

        for (int i = 0; i < buttonEnabled.length; i++) {
            // Assumes bottomContextButtons has at least four children in the same order as the
            // flags.
            bottomContextButtons.getChildAt(i).setEnabled(buttonEnabled[i]);
        }
    }

    /**
     * Hiding clears the selection but does not recompute the button flags; the next checkbox
     * change does that. The adapter is notified so the rows redraw their checked state.
     */
    public final void setBottomBarVisible(final boolean visible) {
        if (!visible) {
            selected.clear();
            bottomContextButtons.setVisibility(View.GONE);
        } else {
            bottomContextButtons.setVisibility(View.VISIBLE);
        }

        getItemAdapter().notifyDataSetChanged();
    }

    /**
     * Shared by the context buttons and the constant menu buttons. BottomBarClickListener tells
     * them apart by view id.
     */
    private final View.OnClickListener buttonClickListener = new BottomBarClickListener(this);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recent, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        // Inflated without a parent because setGridMode adds it as a ListView header.
        goToParentItem = (ViewGroup) inflater.inflate(R.layout.go_to_parent_list_item, null,
                false);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        bottomContextButtons = (ViewGroup) bottomBar.findViewById(R.id.bottom_context_btns_container);
        final int childCount = bottomContextButtons.getChildCount();
        for (int i = 0; i < childCount; i++) {
            bottomContextButtons.getChildAt(i).setOnClickListener(buttonClickListener);
        }

        final ViewGroup constMenuContainer = (ViewGroup) bottomBar.findViewById(R.id.bottom_const_menu_container);
        final int constMenuCount = constMenuContainer.getChildCount();
        for (int i = 0; i < constMenuCount; i++) {
            constMenuContainer.getChildAt(i).setOnClickListener(buttonClickListener);
        }

        // bottomBarShown is only set from saved state in onCreate, so a freshly created fragment
        // starts with the context buttons hidden.
        bottomContextButtons.setVisibility(bottomBarShown ? View.VISIBLE : View.GONE);

        typeButton = (ImageButton) rootView.findViewById(R.id.bottom_type_btn);

        // Must come after typeButton is found, because setGridMode sets its image.
        setGridMode(isGridMode());
        setupSwipeRefresh();
        // The spinner stays on until the next refresh call, which onResume makes.
        swipeRefresh.setRefreshing(true);
        return rootView;
    }

    protected boolean isGridMode() {
        return false;
    }

    /**
     * Runs again after inflateListContainer replaces the list container, so swipeRefresh and its
     * listener refer to the layout that is now in the view tree.
     */
    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.base_shadow);
    }

    /**
     * A new container is inflated only when the wanted mode differs from the view on screen, or
     * when there is no list view and grid mode is asked for. Each call builds a new, empty
     * adapter, so callers must refill it, for example through sortItems.
     */
    protected final void setGridMode(final boolean isGridMode) {
        listView = (AbsListView) rootView.findViewById(R.id.list);

        if (listView == null && isGridMode) {
            inflateListContainer(true);
        } else if (isGridMode && listView instanceof ListView) {
            inflateListContainer(true);
        } else if (!isGridMode && listView instanceof GridView) {
            inflateListContainer(false);
        }

        // The icon shows the mode the type button would switch to, not the current one.
        typeButton.setImageResource(isGridMode ? R.drawable.ic_bottom_type_list_selector :
            R.drawable.ic_bottom_type_grid_selector);
        // Looked up again because inflateListContainer may have replaced the view.
        listView = (AbsListView) rootView.findViewById(R.id.list);

        final FileListAdapter adapter;
        if (listView instanceof ListView) {
            ((ListView)listView).addHeaderView(goToParentItem, null, false);
            adapter = new ListViewAdapter(this, new ArrayList<FileListItem>(0));
        } else {
            adapter = new GridAdapter(this, new ArrayList<FileListItem>(0));
        }

        if (listView instanceof ListView) {
            ((ListView)listView).setAdapter(adapter);
        } else if (listView instanceof GridView) {
            ((GridView)listView).setAdapter(adapter);
        }
    }

    private void inflateListContainer(final boolean useGrid) {
        final ViewGroup listContainer = (ViewGroup) rootView.findViewById(R.id.list_container);
        listContainer.removeAllViews();
        // rootView is passed only so the inflated layout gets the right LayoutParams. With
        // attachToRoot false, the view is then added to list_container by hand.
        listContainer.addView(LayoutInflater
                .from(rootView.getContext())
                .inflate(useGrid ? R.layout.content_gridview :
                        R.layout.content_listview, (ViewGroup) rootView, false));
        setupSwipeRefresh();
    }

    public abstract void refreshView();

    @Override
    public void onResume() {
        super.onResume();
        OnetDiscApplication.getInstance().registerLocalReceiver(receiver);

        // Clears the app-wide camera flag unless this fragment launched the camera, so the flag
        // set in launchCamera stays on after returning from a shot.
        if (!cameraStarted) {
            OnetDiscApplication.getInstance().settings.setCameraActive(false);
        }

        // Both flags are true, so metadata is reprocessed and the current folder reloaded each
        // time the fragment resumes.
        refresh(null, null, true, true);

        // The observer is registered before requery, so the progress loaded now is followed by
        // change callbacks.
        if (downloadCursor != null) {
            downloadCursor.registerContentObserver(contentObserver);
            downloadCursor.requery();
        }
    }

    @Override
    public void onPause() {
        OnetDiscApplication.getInstance().unregisterLocalReceiver(receiver);

        if (downloadCursor != null) {
            downloadCursor.unregisterContentObserver(contentObserver);
        }

        super.onPause();
    }

    /**
     * Only runs while the bar is visible. It drops selected entries whose path is no longer in
     * items, then hides the bar if nothing is left or recomputes the buttons. Each check scans
     * items, so the cost is selection size times item count. The empty view is updated in every
     * case.
     */
    protected final void removeStaleSelections() {
        if (isBottomBarVisible()) {
            for (ListIterator<FileItem> iterator = selected.listIterator();
                 iterator.hasNext();) {
                final FileItem item = iterator.next();

                boolean foundFile = false;
                for (final FileListItem listItem : items) {
                    if (listItem.path.equals(item.path)) {
                        foundFile = true;
                        break;
                    }
                }

                if (!foundFile) {
                    iterator.remove();
                }
            }

            if (selected.isEmpty()) {
                setBottomBarVisible(false);
            } else {
                updateBottomButtons();
            }
        }

        updateEmptyView();
    }

    /**
     * Only looks up a link when path is null and link status has been loaded, and never for an
     * element named "/Sky Moje Dokumenty". Files are searched among file links and folders among
     * folder links, matched by name; the first match wins, and null means no link was found.
     */
    protected final PublicLinkInfo findPublicLink(final MngMetaInfElem elem,
                                                  final String path) {
        PublicLinkInfo publicLinkInfo = null;
        if (path == null && publicLinks != null) {
            final String name = elem.getStringProperty("name");

            if (!"/Sky Moje Dokumenty".equals(name)) {
                final List<PublicLinkInfo> links =
                        elem.isFile() ? publicLinks.getFileLinks() : publicLinks.getDirLinks();

                for (PublicLinkInfo publicLink : links) {
                    if (name.equals(publicLink.getName())) {
                        publicLinkInfo = publicLink;
                        break;
                    }
                }
            }
        }

        return publicLinkInfo;
    }

    @Override
    public void onRefresh() {
        refreshCurrentDir();
    }

    public final boolean isBottomBarVisible() {
        // Reads the view state, so it is only valid after onCreateView. onSaveInstanceState relies
        // on that.
        return bottomContextButtons.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final String path = (String) buttonView.getTag();
        if (isChecked) {
            for (FileListItem item : items) {
                if (path.equals(item.path)) {
                    final FileItem file = new FileItem(item);

                    if (!selected.contains(file)) {
                        selected.add(file);
                    }

                    break;
                }
            }
        } else {
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i).path.equals(path)) {
                    selected.remove(i);
                    break;
                }
            }
        }

        updateBottomButtons();
    }

    /**
     * Linear scan of the selection by path, for use by the package's adapters.
     */
    final boolean isSelected(final String path) {
        for (FileItem item : selected) {
            if (item.path.equals(path)) {
                return true;
            }
        }

        return false;
    }

    public void onPathAction(final String path, final int position) {}

    public boolean isSelectionAllowed() {
        return false;
    }

    /**
     * Only acts on a ListView, because GridView has no header. It also shows or hides the header's
     * first child together with the divider.
     */
    protected final void setHeaderDividersShown(final boolean shown) {
        if (listView instanceof ListView) {
            ((ListView)listView).setHeaderDividersEnabled(shown);
            goToParentItem.getChildAt(0).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean requiresStoragePermission() {
        return false;
    }

    /**
     * pendingAction is set before the check, so a permission granted later replays this call. The
     * result comes back to onActivityResult with request code 4. Before Marshmallow the permission
     * is granted at install, so the picker starts at once.
     */
    public final void pickFromGallery() {
        pendingAction = actionPickFromGallery;
        if (BaseActivity.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getActivity(), MultiPhotoSelectActivity.class), 4);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }
        } else {
            startActivityForResult(new Intent(getActivity(), MultiPhotoSelectActivity.class), 4);
        }
    }

    /**
     * Works like pickFromGallery, but starts the multi-select file picker with an upload button
     * label. Its result returns with request code 5.
     */
    public final void uploadFromFileSystem() {
        pendingAction = actionPickFromFileSystem;
        if (BaseActivity.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                final Intent intent = new Intent(getActivity(), IntentFilterActivity.class).setAction("pl.privozo.dysk.action.MULTI_SELECT");
                intent.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.upload));
                startActivityForResult(intent, 5);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }
        } else {
            final Intent intent = new Intent(getActivity(), IntentFilterActivity.class)
                    .setAction("pl.privozo.dysk.action.MULTI_SELECT");
            intent.putExtra("org.openintents.extra.BUTTON_TEXT", getString(R.string.upload));
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Turns an IllegalStateException from the camera launch into a toast.
     */
    public final void takePhoto() {
        try {
            launchCamera();
        } catch (IllegalStateException e) {
            OnetDiscApplication.showToast(R.string.photo_uri_create_failed);
        }
    }

    /**
     * On success it marks the camera active and returns before the toast. If no camera activity is
     * found, the R.string.anfe message is kept. Any other failure picks its message by whether
     * external storage is mounted.
     */
    private void launchCamera() {
        @StringRes int msgId = R.string.anfe;
        try {
            CameraHelper.startCamera(this, OnetDiscApplication.getInstance());
            OnetDiscApplication.getInstance().settings.setCameraActive(true);
            cameraStarted = true;

            return;
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
            msgId = BrowserUtils.isExternalStorageMounted() ? R.string.photo_uri_create_failed
                    : R.string.external_not_mounted;
        }

        OnetDiscApplication.showToast(msgId);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a photo file, the upload state is refreshed and the photo is sent to currentPath if
        // uploads are allowed now or by the saved preference. The camera is then reopened for the
        // next shot. With no file, a toast appears unless the user cancelled.
        if (requestCode == 6 /* TAKE_PHOTO */) {
            final File photo = CameraHelper.getPhotoFile(OnetDiscApplication.getInstance());

            if (photo != null) {
                // The photo is uploaded to the current folder only when uploading is allowed now
                // or by the user's upload preference, on the network as it is now.
                BrowserUtils.refreshState();
                if (OnetDiscApplication.apiClient.canUploadNow() ||
                        OnetDiscApplication.apiClient.allowsUploadFor(
                                OnetDiscApplication.getInstance().settings.getUploadPreference())) {
                    UploadService.uploadFile(photo, currentPath, true);
                    // reopen the camera for the next shot
                    launchCamera();

                    Analytics.trackEvent("mobileupload", "photo", photo.length());
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                OnetDiscApplication.showToast(R.string.empty_photo_captured);
            }
        } else if (requestCode == 1 /* MOVE_FILES */) {
            if (resultCode != Activity.RESULT_CANCELED) {
                Bundle bundle = data.getExtras();
                final String destDir = bundle.getString("dest_dirname");

                if (bundle.getSerializable(FileActionsDialog.argSelectedFiles) == null) {
                    bundle = new Bundle();
                    bundle.putSerializable(FileActionsDialog.argSelectedFiles,
                            new ArrayList<>(selected));
                }
                new MoveItemsTask(destDir, getFragmentManager()).start(new Bundle[]{bundle});
            }

            setBottomBarVisible(false);
        } else if (resultCode == Activity.RESULT_OK && data != null &&
                (requestCode == 4 || requestCode == 5)) {
            recordUploadSource(requestCode, data.getExtras());
            BrowserUtils.prepareUpload();
            UploadService.uploadFiles(data.getExtras(), currentPath);
        }
    }

    /**
     * Sends one analytics event per chosen file, labelled by request code, with the file's size;
     * File.length() gives 0 for a path that does not exist.
     */
    private static void recordUploadSource(int requestCode, final Bundle data) {
        final ArrayList<String> paths = data.getStringArrayList("selected_files");

        if (paths != null) {
            final String source = requestCode == 4 ? "gallery" : "file system";
            for (String path : paths) {
                Analytics.trackEvent("upload", source, new File(path).length());
            }
        }
    }

    public final void closeBottomBar() {
        setBottomBarVisible(false);
    }
}
