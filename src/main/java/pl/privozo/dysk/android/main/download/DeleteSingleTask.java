/*
 * Deletes one path read from the file-menu arguments, which are passed at construction rather than
 * as task parameters. It wraps that path in a one-element list so success can reuse
 * DeleteItemsTask.refreshAfterDelete. For P1 or F2 it picks the toast by argIsFile, names the
 * path, and reloads the status.
 */
package pl.privozo.dysk.android.main.download;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.Collections;
import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.play.R;

/**
 * Deletes the item of a file menu (argPath) on the server; for an incoming share this gives it
 * up. Then refreshes the listing.
 */
public final class DeleteSingleTask extends ProgressDialogTask<Void, Void, List<String>> {
    private final Bundle args;

    public DeleteSingleTask(final FragmentManager fragmentManager, final Bundle args) {
        super(fragmentManager);
        this.args = args;
    }

    @Override
    protected final List<String> doRequest(final Void... params) throws Exception {
        // argPath is read when the task runs, from the bundle held by reference.
        final List<String> paths = Collections.singletonList(args.getString(FileActionsDialog.argPath));
        OnetDiscApplication.apiClient.delete(paths);
        return paths;
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        return new String[]{"P1", "F2"};
    }

    @Override
    protected final void onErrorCode(final ApiErrorException e, final String code) {
        // Either toast gets the same path; a folder gets the P1 folder message for both codes.
        OnetDiscApplication.showToast(args.getBoolean(FileActionsDialog.argIsFile)
                ? R.string.remote_file_nx : R.string.p1_nx_folder, args.getString(FileActionsDialog.argPath));
        ProxyService.refresh();
    }

    @Override
    protected final void onSuccess(final List<String> paths) {
        DeleteItemsTask.refreshAfterDelete(paths);
    }
}
