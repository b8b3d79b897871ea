/*
 * Builds one MoveCopyInfo per selected item and moves them all in one request. Each targets
 * destDir plus the item's last path segment and carries the hash looked up in ProxyService's
 * status tree. findHash is also used by RenameInputDialog's rename. Accepted errors S1, F2 and P1
 * each get their own toast, and the status is refreshed after success or an accepted error.
 */
package pl.privozo.dysk.android.main.tasks;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.FileItem;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.download.ProgressDialogTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.play.R;

/**
 * Moves the items listed under argSelectedFiles into the destination folder, keeping their names,
 * then refreshes the listing.
 */
public final class MoveItemsTask extends ProgressDialogTask<Bundle, Void, Boolean> {
    private final String destDir;

    public MoveItemsTask(final String destDir, final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.destDir = destDir;
    }

    /** The current hash of a listed element, which the server checks before moving it. */
    public static String findHash(final String path) {
        // Reads the first tree of ProxyService's status; a missing tree or an unknown path yields
        // a null hash.
        final MngFileTreeStatus tree = ProxyService.getStatus(false).first;
        final MngMetaInfElem elem = tree == null ? null : BrowserUtils.findByPath(tree.getElemList(), path);
        return elem == null ? null : elem.getStringProperty(MngMetaInfElem.PROPERTY_HASH);
    }

    @Override
    protected final Boolean doRequest(final Bundle... params) throws Exception {
        // The bundle must hold an ArrayList of FileItem under argSelectedFiles.
        final ArrayList<FileItem> items = (ArrayList<FileItem>) params[0].getSerializable(FileActionsDialog.argSelectedFiles);
        final List<MoveCopyInfo> moves = new ArrayList<>(items.size());
        for (FileItem item : items) {
            // The substring starts at the last slash and keeps it; e.g. "/a/b.txt" moved to
            // "/docs" becomes "/docs/b.txt", so no slash is added between them.
            moves.add(new MoveCopyInfo(item.path, destDir + item.path.substring(item.path.lastIndexOf('/')),
                    findHash(item.path)));
        }
        // All moves go in one request.
        OnetDiscApplication.apiClient.move(moves);
        return Boolean.TRUE;
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        return new String[]{"P1", "F2", "S1"};
    }

    @Override
    protected final void onErrorCode(final ApiErrorException e, final String code) {
        if ("S1".equals(code)) {
            OnetDiscApplication.showToast(R.string.write_s1);
        } else if ("F2".equals(code)) {
            OnetDiscApplication.showToast(R.string.remote_file_nx);
        } else {
            // For P1 the toast names the destination folder.
            OnetDiscApplication.showToast(R.string.p1_nx_folder, destDir);
        }
        // Also refreshed after accepted errors, so the listing matches the server again.
        ProxyService.refresh();
    }

    @Override
    protected final void onSuccess(final Boolean result) {
        ProxyService.refresh();
    }
}
