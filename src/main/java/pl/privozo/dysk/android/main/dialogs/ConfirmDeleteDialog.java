package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.main.FileItem;
import pl.privozo.dysk.android.dialog.BaseDialogFragment;

/**
 * {@link Dialog} for displaying object delete confirmation question in the context menu.
 */
public class ConfirmDeleteDialog extends BaseDialogFragment {

    /**
     * The key is the class name; its value is the id of the fragment that holds the list, used
     * with findFragmentById.
     */
    static final String argFragmentId = ConfirmDeleteDialog.class.getName();

    /**
     * Static factory method.
     * 
     * @param args {@link ConfirmDeleteDialog} arguments
     * @return {@link ConfirmDeleteDialog} instance
     */
    public static ConfirmDeleteDialog newInstance(final Bundle args) {
        // The given Bundle is used as is, so give-up and single-delete read the same keys as
        // FileActionsDialog.
        ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog();
        deleteDialog.setArguments(args);
        return deleteDialog;
    }

    /**
     * Static factory method.
     * 
     * @param items selected item list {@link FileItem}
     * @param fragmentId id of the fragment showing the items
     * @return {@link ConfirmDeleteDialog} instance
     */
    public static ConfirmDeleteDialog newInstanceForItems(List<FileItem> items, int fragmentId) {
        final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
        Bundle args = new Bundle();
        // Copied into an ArrayList so the list can be stored as Serializable.
        args.putSerializable(FileActionsDialog.argSelectedFiles, new ArrayList<FileItem>(items));
        args.putInt(argFragmentId, fragmentId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new ConfirmDialog(this);
    }
}
