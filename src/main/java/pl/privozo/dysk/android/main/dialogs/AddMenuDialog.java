package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

/**
 * Dialog that contains "add" menu items.
 */
public final class AddMenuDialog extends BaseDialogFragment {
    /** Argument for current directory path. */
    private static final String ARG_CURRENT_DIR_PATH = "current_dir_path";
    /** Argument for permission. */
    private static final String ARG_HAS_WRITE_PERMISSION = "has_write_permission";

    /** Current directory path. */
    String currentDirPath;
    /** Has write permission. */
    boolean hasWritePermission;

    /**
     * Creates new instance of {@code AddMenuDialog} with given parameters.
     *
     * @param currentDirPath     the current dir path
     * @param hasWritePermission has write permission
     * @return the {@code AddMenuDialog}
     */
    public static AddMenuDialog newInstance(final String currentDirPath,
                                            final boolean hasWritePermission) {
        // Arguments go into a Bundle so they survive the fragment being recreated.
        final AddMenuDialog dialog = new AddMenuDialog();
        final Bundle b = new Bundle();
        b.putString(ARG_CURRENT_DIR_PATH, currentDirPath);
        b.putBoolean(ARG_HAS_WRITE_PERMISSION, hasWritePermission);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle b) {
        // Fields are filled before AddMenuListDialog is built, because its constructor reads
        // hasWritePermission to filter the items.
        currentDirPath = getArguments().getString(ARG_CURRENT_DIR_PATH);
        hasWritePermission = getArguments().getBoolean(ARG_HAS_WRITE_PERMISSION);
        // A missing path argument yields null, which AddMenuListDialog replaces with a default
        // folder.
        return new AddMenuListDialog(this);
    }
}
