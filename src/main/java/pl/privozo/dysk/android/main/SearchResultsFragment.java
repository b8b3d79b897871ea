/*
 * Shows search results in the file browser's list layout, with no bottom bar, no grid and no
 * folder loading. Content comes from a SearchTask run on the search_phrase extra of the host
 * activity's intent. Tapping a path hands it to the search activity to open on the main screen
 * when the path is already in the cached element list, and otherwise asks the proxy service to
 * refresh that directory while the swipe indicator spins. A static helper matches an element to a
 * cached public link by name.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;

import pl.privozo.dysk.android.activities.SearchActivity;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.play.R;

public class SearchResultsFragment extends FileBrowserFragment {

    /**
     * Looks up the cached public link whose name matches the given element.
     */
    static PublicLinkInfo findPublicLink(final MngMetaInfElem elem) {
        // Uses the second element of the cached status, the public link list; when it is null, no
        // link is returned.
        final PublicLinkListStatus links = ProxyService.getStatus(false).second;
        if (links != null) {
            final String name = elem.getStringProperty("name");
            // An element with this exact name is never matched to a link.
            if (!"/Sky Moje Dokumenty".equals(name)) {
                // Files are searched among file links and folders among directory links, and the
                // first name match is returned.
                for (PublicLinkInfo info : elem.isFile() ? links.getFileLinks() : links.getDirLinks()) {
                    if (name.equals(info.getName())) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setText(getString(R.string.no_search_results));

        setHeaderDividersShown(false);

        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        bottomBar.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected final boolean isGridMode() {
        return false;
    }

    /**
     * Left empty so the browser never loads folder contents here; results come only from
     * SearchTask.
     */
    @Override
    protected final void loadFolder(final String path) {
    }

    @Override
    public final void refreshCurrentDir() {
        new SearchTask(this).execute(getActivity().getIntent().getStringExtra("search_phrase"));
    }

    @Override
    protected final void refresh(String deletedPath, String lastPath, boolean contentChanged, boolean uploadProgressChanged) {
        // Only content changes rerun the search; deleted paths, target paths and upload progress
        // are ignored.
        if (contentChanged) {
            new SearchTask(this).execute(getActivity().getIntent().getStringExtra("search_phrase"));
        }
    }

    @Override
    protected final Comparator<FileListItem> getComparator() {
        return helper;
    }

    @Override
    protected final boolean requiresStoragePermission() {
        return true;
    }

    @Override
    public final void onPathAction(final String path, final int position) {
        // A path already present in the cached element list can be opened directly; otherwise its
        // directory is fetched first.
        if (BrowserUtils.findByPath(ProxyService.getStatus(true).first.getElemList(), path) != null) {
            ((SearchActivity) getActivity()).openMainWithDestination(path);
        } else {
            swipeRefresh.setRefreshing(true);
            ProxyService.refreshDirectory(path);
        }
    }
}
