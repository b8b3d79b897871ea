/*
 * Takes a List of FileItem as its only parameter, deletes all their paths in one API call and
 * returns those paths. On success, refreshAfterDelete reloads the status and sends one
 * ACTION_UPDATE broadcast per path with extra_del_path. DeleteSingleTask reuses that same method.
 * P1 and F2 errors show a missing-file toast and reload.
 */
package pl.privozo.dysk.android.main.download;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.FileItem;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.play.R;

/**
 * Deletes the selected items (a List of FileItem) on the server, then refreshes the listing.
 */
public final class DeleteItemsTask extends ProgressDialogTask<Serializable, Void, List<String>> {

    public DeleteItemsTask(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected final List<String> doRequest(final Serializable... params) throws Exception {
        final List<String> paths = new ArrayList<>();
        // The unchecked cast relies on callers passing a List of FileItem as the first parameter.
        for (FileItem item : (List<FileItem>) params[0]) {
            paths.add(item.path);
        }
        // One request covers every path; the list is returned so onSuccess can announce each
        // deletion.
        OnetDiscApplication.apiClient.delete(paths);
        return paths;
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        return new String[]{"P1", "F2"};
    }

    @Override
    protected final void onErrorCode(final ApiErrorException e, final String code) {
        // Both accepted codes show the same toast, whatever the code.
        OnetDiscApplication.showToast(R.string.remote_file_nx);
        ProxyService.refresh();
    }

    @Override
    protected final void onSuccess(final List<String> paths) {
        refreshAfterDelete(paths);
    }

    /** Reloads the tree; a list showing a deleted folder goes back to the root. */
    static void refreshAfterDelete(final List<String> paths) {
        ProxyService.refresh();
        for (String path : paths) {
            // One broadcast per path: deleting two items sends two broadcasts after the single
            // refresh.
            OnetDiscApplication.getInstance().broadcast(new Intent(ProxyService.ACTION_UPDATE)
                    .putExtra("extra_del_path", path));
        }
    }
}
