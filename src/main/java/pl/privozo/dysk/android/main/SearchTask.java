/*
 * Sends the search request in the background and, on success, replaces the owner fragment's items
 * with the found elements, each paired with its public link. It then sorts them and removes stale
 * selections. The results and the refresh indicator are applied only while the fragment is still
 * added.
 */
package pl.privozo.dysk.android.main;

import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;

/**
 * Searches the drive for a phrase and lists the found elements in the results fragment.
 */
final class SearchTask extends AsyncApiTask<String, Void, MngFileTreeStatus> {
    final SearchResultsFragment owner;

    SearchTask(final SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected final MngFileTreeStatus doRequest(final String... phrase) throws Exception {
        // Only the first parameter is used as the phrase; any further ones are ignored.
        return OnetDiscApplication.apiClient.search(phrase[0]);
    }

    @Override
    protected final void onSuccess(final MngFileTreeStatus result) {
        // A fragment detached while the request ran is left untouched.
        if (owner.isAdded()) {
            owner.items.clear();
            for (MngMetaInfElem elem : result.getElemList().getElements()) {
                owner.items.add(new FileListItem(elem, SearchResultsFragment.findPublicLink(elem)));
            }
            owner.sortItems();
            owner.removeStaleSelections();
        }
    }

    @Override
    protected final void onPostExecute(final MngFileTreeStatus result) {
        // The spinner is stopped here, after the superclass handling, rather than in onSuccess.
        super.onPostExecute(result);
        if (owner.isAdded()) {
            owner.swipeRefresh.setRefreshing(false);
        }
    }
}
