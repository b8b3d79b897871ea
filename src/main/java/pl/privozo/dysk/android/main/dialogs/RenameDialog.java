package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

/**
 * Dialog for file renaming
 */
public class RenameDialog extends BaseDialogFragment {

    /**
     * No separator between the class name and "cr_dir", unlike the FileActionsDialog keys.
     */
    static final String argCreateDir = RenameDialog.class.getName() + "cr_dir";

    /**
     * Splits a name at its first dot (not at the start) into base name and extension.
     */
    static String[] splitName(final String name) {
        // The dot stays with the extension. For example, "a.tar.gz" gives ["a", ".tar.gz"], while
        // ".bashrc" and "notes" come back whole with an empty extension.
        int dotIndex = name.indexOf('.');
        return dotIndex > 0 ? new String[]{name.substring(0, dotIndex), name.substring(dotIndex, name.length())}
                : new String[]{name, ""};
    }

    /**
     * Static factory method.
     * 
     * @param path item path
     * @param createDir true if should create directory
     * @param isFile true if is file
     * @param itemName item name
     * @return {@link RenameDialog} instance
     */
    public static RenameDialog newInstance(final String path, final boolean createDir, final boolean isFile, final String itemName) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putString(FileActionsDialog.argPath, path);
        args.putString(FileActionsDialog.argName, itemName);
        args.putBoolean(FileActionsDialog.argIsFile, isFile);
        args.putBoolean(argCreateDir, createDir);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Static factory method.
     * 
     * @param args arguments to fill
     * @param path item path
     * @param itemName item name
     * @return {@link RenameDialog} instance
     */
    public static RenameDialog newInstanceWithBundle(Bundle args, final String path, final String itemName) {
        // Writes into the caller's Bundle and forces a folder rename: not a file, no directory
        // creation.
        RenameDialog dialog = new RenameDialog();
        args.putString(FileActionsDialog.argPath, path);
        args.putString(FileActionsDialog.argName, itemName);
        args.putBoolean(FileActionsDialog.argIsFile, false);
        args.putBoolean(argCreateDir, false);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new RenameInputDialog(this);
    }
}
