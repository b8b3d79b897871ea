/*
 * Shows one folder level of the file tree at a time, starting from the root path "/Sky Moje
 * Dokumenty". onStatusLoaded stores the full tree in metaInfoList, and later calls read it.
 * Navigation through onPathAction, loadFolder, goUp and loadData ends in showDirectory.
 * showDirectory picks the root list or a folder's children, updates the action bar, and refills
 * and sorts the shared items list. Each showDirectory call rewrites currentPath, currentParent and
 * currentList, while canWrite carries a top-level share's write permission down into its
 * subfolders.
 */
package pl.privozo.dysk.android.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.android.main.dialogs.AddMenuDialog;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.main.dialogs.SortOrderDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.play.R;

public class FileBrowserFragment extends BaseFileListFragment {

	public static final String TAG = FileBrowserFragment.class.getName();

	/**
	 * Shared by every instance and drawn when the chosen list is null, so the item loop sees no
	 * elements.
	 */
	private static final MngMetaInfElemList emptyList = new MngMetaInfElemList();

	private MngMetaInfElem currentParent;
	private MngMetaInfElemList currentList;
	/**
	 * Used when the browse sort option index is 1; any other index falls back to the inherited
	 * helper comparator.
	 */
	private static final FileSortComparator sortComparator = new FileSortComparator(false);

	/**
	 * Subfolders inherit this value; it is set when a top-level element is entered or a path is
	 * resolved, and reset to true whenever the root list is shown.
	 */
	private boolean canWrite = true;
	/**
	 * Read once when the fragment is built; onTypeClicked flips it and stores it again.
	 */
	private boolean gridModeEnabled = OnetDiscApplication.getInstance().settings
			.prefs.getBoolean("grid_mode_enabled", false);

	private int scrollOffset;
	int scrollPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		setHasOptionsMenu(true);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		goToParentItem.setOnClickListener(this);
		rootView.findViewById(R.id.bottom_sort_btn).setEnabled(true);
		rootView.findViewById(R.id.bottom_search_btn).setEnabled(true);
		rootView.findViewById(R.id.bottom_add_btn).setEnabled(true);

		return rootView;
	}

	protected int getTitleRes() {
		return R.string.main_tab_browse;
	}

	@Override
	public void refreshCurrentDir() {

		// The root gets a full refresh, and any other path a refresh of that directory only.
		if ("/Sky Moje Dokumenty".equals(currentPath)) {
			ProxyService.refresh();
		} else {
			ProxyService.refreshDirectory(currentPath);
		}
	}

	@Override
	public void refreshView() {
	}

	/**
	 * Returns true only when it went up, so at the root or with no path the home button falls
	 * through to the superclass.
	 */
	public final boolean navigateUp() {
		boolean result = false;
		if (currentPath != null && !"/Sky Moje Dokumenty".equals(currentPath)) {
			goUp();
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		goUp();
	}

	private void goUp()
	{
		if (currentParent == null) {
			showDirectory("/Sky Moje Dokumenty", null);
		} else {
			// Cuts the path at its last slash, so "/Sky Moje Dokumenty/a/b" becomes "/Sky Moje
			// Dokumenty/a", shown with the stored parent element.
			showDirectory(currentPath.substring(0, currentPath.lastIndexOf('/')), currentParent);
		}

		// The grid scrolls in a posted runnable; the list restores both the index and the pixel
		// offset saved in onPathAction.
		if (gridModeEnabled) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						listView.smoothScrollToPosition(scrollPosition);
					} else {
						listView.setSelection(scrollPosition);
					}
				}
			});
		} else {
			((ListView) listView).setSelectionFromTop(scrollPosition, scrollOffset);
		}
	}

	@Override
	protected final void onAddClicked() {
		AddMenuDialog dialog = AddMenuDialog.newInstance(currentPath, canWrite);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * Choosing the browser tab again goes back to the root folder.
	 */
	final void onTabReselected() {
		loadData();
	}

	@Override
	protected final void loadData() {
		showDirectory("/Sky Moje Dokumenty", null);
	}

	@Override
	protected final void processElement(MngMetaInfElem element) {
	}

	@Override
	protected final void onStatusLoaded(Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> status) {
		// Only stores the tree; nothing is redrawn until showDirectory runs.
		this.metaInfoList = status.first.getElemList();
	}

	@Override
	public void onPathAction(String path, int position) {

		if (currentList == null) {
			showDirectory("/Sky Moje Dokumenty", null);
			return;
		}

		MngMetaInfElem elem = currentList.getElemByFullName(path);
		if (elem == null) {

			OnetDiscApplication.showToast(R.string.directory_no_longer_exist);
			showDirectory("/Sky Moje Dokumenty", null);
			return;
		}

		scrollPosition = position;
		// The first visible child's top gives the pixel offset; with no visible child the offset
		// is 0.
		View v = listView.getChildAt(0);
		scrollOffset = v == null ? 0 : v.getTop();

		// Write permission is decided only at top level: a plain element, or an incoming share
		// with "rw" privileges, allows writes, and deeper folders keep that value.
		if (elem.getParentElem() == null) {
			canWrite = (!elem.isIncomingShare() || "rw".equals(elem.getStringProperty("privileges")));
		}

		showDirectory(path, elem);
	}

	@Override
	protected void loadFolder(String folder)
	{
		if (metaInfoList == null || "/Sky Moje Dokumenty".equals(folder)) {
			showDirectory("/Sky Moje Dokumenty", null);
			return;
		}

		for (MngMetaInfElem element : metaInfoList.getElements()) {
			// Each top-level element that isPathPrefix accepts sets canWrite from its share state;
			// an incoming share whose state is not ACCEPTED_STATE ends the search with the view
			// unchanged.
			if (BrowserUtils.isPathPrefix(element.getStringProperty("name"), folder)) {
				boolean incomingShare = element.isIncomingShare();
				if (incomingShare) {
					if (!BrowserUtils.ACCEPTED_STATE.equals(element.getIntegerProperty("state"))) {
						return;
					}
					canWrite = "rw".equals(element.getStringProperty("privileges"));
				} else {
					canWrite = true;
				}

				// An exact match must be a folder and, while a target is being chosen, must also
				// be writable; otherwise a toast is shown and the root is drawn.
				if (folder.equals(element.getStringProperty("name"))) {

					if (!element.isDir()) {
						OnetDiscApplication.showToast(R.string.directory_no_longer_exist);
						showDirectory("/Sky Moje Dokumenty", null);
						return;
					}
					if (isSelectionAllowed() && !canWrite) {
						OnetDiscApplication.showToast(R.string.write_s1);
						showDirectory("/Sky Moje Dokumenty", null);
						return;
					}
					showDirectory(folder, element);
					return;
				}

				String[] segments = folder.split("/");
				// Paths outside the root prefix, such as "/x/y", make relToDir true for
				// findElement.
				boolean relToDir = !folder.startsWith("/Sky Moje Dokumenty/");
				if (incomingShare ^ element.isIncomingShare()) {
					continue;
				}

				// The nested element is used only if its full name equals the folder; otherwise
				// the loop tries the next top-level element, and no match leaves the view as it
				// was.
				MngMetaInfElem localElem = BrowserUtils.findElement(segments, relToDir, element);
				if (localElem != null && folder.equals(localElem.getStringProperty("name"))) {
					if (isSelectionAllowed() && !canWrite) {
						OnetDiscApplication.showToast(R.string.write_s1);
						showDirectory("/Sky Moje Dokumenty", null);
						return;
					}

					showDirectory(folder, localElem);
					return;
				}
			}
		}
	}

	private void showDirectory(String path, MngMetaInfElem elem)
	{
		boolean incomingShare = false;
		MngMetaInfElemList list = null;
		// A missing or non-folder element means the root list, with writes allowed and no parent
		// to return to.
		if (elem == null || !elem.isDir()) {
			canWrite = true;
			list = metaInfoList;
			currentParent = null;
		} else {
			incomingShare = elem.isIncomingShare();
			list = elem.getChildElementList();
			// A dirty folder shows its cached children while a refresh spinner runs and the
			// directory is fetched again.
			if (elem.isDirty()) {
				swipeRefresh.setRefreshing(true);
				ProxyService.refreshDirectory(elem.getStringProperty("name"));
				emptyView.setText(R.string.no_data);
			} else {
				emptyView.setText(R.string.this_folder_is_empty);
			}
			currentParent = elem.getParentElem();
		}

		currentPath = path;
		currentList = list;

		MngMetaInfElemList listToDraw = list;
		if (listToDraw == null) {
			listToDraw = emptyList;
		}

		// Both casts require the host activity to be an AppCompatActivity and a BaseActivity.
		ActionBar bar = ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
		BaseActivity activity = (BaseActivity) getActivity();

		ArrayList<FileListItem> itemList = new ArrayList<FileListItem>(listToDraw.getCount());

		if ("/Sky Moje Dokumenty".equals(currentPath)) {
			bar.setTitle(getTitleRes());
			if (activity instanceof MainActivity) {
				((MainActivity) activity).drawerToggle.setDrawerIndicatorEnabled(true);
			}
			setHeaderDividersShown(false);
			// Only the root list gets ProxyService's pending items, added before the folder
			// entries.
			ProxyService.addPendingItems(itemList);
		} else {
			setHeaderDividersShown(true);
			if (activity instanceof MainActivity) {
				((MainActivity) activity).drawerToggle.setDrawerIndicatorEnabled(false);
			}
			// The title is the last path segment, so "/Sky Moje Dokumenty/a/b" shows "b".
			bar.setTitle(path.substring(path.lastIndexOf('/') + 1));
		}

		for (MngMetaInfElem element : listToDraw.getElements()) {
			// While a target is being chosen, only folders are listed.
			if (isSelectionAllowed() && element.isFile()) {
				continue;
			}
			FileListItem item = new FileListItem(element, findPublicLink(element, element.getStringProperty("privileges")));
			item = item.withPermissions(canWrite, incomingShare);
			itemList.add(item);
		}
		// The shared items list is replaced whole, then sorted and pruned of stale selections.
		items.clear();
		items.addAll(itemList);
		sortItems();
		removeStaleSelections();
	}

	@Override
	protected boolean isGridMode() {
		return gridModeEnabled;
	}

	@Override
	protected final void onTypeClicked() {
		gridModeEnabled = !gridModeEnabled;
		OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("grid_mode_enabled", gridModeEnabled).apply();
		if (isAdded()) {
			setGridMode(gridModeEnabled);
			// loadFolder rebuilds the current folder in the new layout; when the fragment is
			// detached, only the stored preference changes.
			loadFolder(currentPath);
		}
	}

	@Override
	protected final void onSortClicked() {
		SortOrderDialog.newInstance().show(getFragmentManager(), null);
	}

	@Override
	protected Comparator<FileListItem> getComparator() {
		return OnetDiscApplication.getInstance().settings.getOptionIndex(SettingOption.BROWSE_SORT_ORDER) == 1 ? sortComparator : helper;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (item.getItemId() == android.R.id.home && navigateUp()) || super.onOptionsItemSelected(item);
	}

}
