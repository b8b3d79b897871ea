/*
 * Builds the recent list from the third tree of the status. onStatusLoaded keeps that tree's
 * element list, and loadData walks it to rebuild items, flattening folders into their files.
 * loadData also runs when any folder load is asked for. Each file row gets its public link and the
 * write access of the incoming share at its top ancestor. Refreshing the view only re-sorts and
 * prunes selections locally, while refreshing the directory asks ProxyService for a new status.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.View;

import java.util.Comparator;

import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;

/**
 * The recent tab: the recent files the server reports (the third part of the status), newest
 * first, with no folders to open.
 */
public final class RecentFragment extends BaseFileListFragment {
    static final String TAG = RecentFragment.class.getName();

    private static final FileSortComparator newestFirst = new FileSortComparator(false);

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // no folders here, so no "up" row
        setHeaderDividersShown(false);
    }

    @Override
    protected final void onStatusLoaded(final Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> status) {
        // A missing third tree leaves metaInfoList null, which loadData treats as an empty list.
        metaInfoList = status.third == null ? null : status.third.getElemList();
    }

    @Override
    protected final void loadFolder(final String path) {
        // The path is ignored: every load rebuilds the whole list.
        loadData();
    }

    @Override
    protected final void loadData() {
        // Clearing first makes each load a full rebuild from the current metaInfoList rather than
        // an append to earlier rows.
        items.clear();
        if (metaInfoList != null) {
            for (MngMetaInfElem elem : metaInfoList.getElements()) {
                processElement(elem);
            }
        }
        refreshView();
    }

    /** Lists a file, or the files anywhere below a folder; a listed path is replaced. */
    @Override
    protected final void processElement(final MngMetaInfElem elem) {
        if (elem.isFile()) {
            // Files inside an incoming share take its write access, as in the browser.
            MngMetaInfElem top = elem;
            // Climbs to the top ancestor, because the share flag and privileges below are read
            // from that element, not from the file.
            while (top.getParentElem() != null) {
                top = top.getParentElem();
            }
            final boolean inShare = top.isIncomingShare();
            // The row is writable unless it is inside a share whose privileges are not exactly
            // "rw"; for example, a share with "r" gives a read-only row.
            final FileListItem item = new FileListItem(elem, findPublicLink(elem, null)).withPermissions(
                    !inShare || "rw".equals(top.getStringProperty(MngMetaInfElem.PROPERTY_INCOMING_SHARE_PRIVILEGES)), inShare);
            // A path already listed is dropped first, so a file reported twice keeps only its last
            // entry, appended at the end before sorting.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).path.equals(item.path)) {
                    items.remove(i);
                    break;
                }
            }
            items.add(item);
        } else {
            // Folders are recursed into; a folder without a child list adds nothing.
            final MngMetaInfElemList children = elem.getChildElementList();
            if (children != null) {
                for (MngMetaInfElem child : children.getElements()) {
                    processElement(child);
                }
            }
        }
    }

    @Override
    protected final Comparator<FileListItem> getComparator() {
        return newestFirst;
    }

    @Override
    public final void refreshView() {
        sortItems();
        // Nothing is fetched here; only the in-memory items are re-sorted before stale selections
        // are removed.
        removeStaleSelections();
    }

    @Override
    public final void refreshCurrentDir() {
        // Asks ProxyService for a new status instead of rebuilding from the list already held.
        ProxyService.refresh();
    }
}
