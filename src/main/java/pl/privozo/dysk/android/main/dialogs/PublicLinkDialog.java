package pl.privozo.dysk.android.main.dialogs;

import android.os.Bundle;

import pl.privozo.dysk.android.main.FileItem;
import pl.privozo.dysk.android.dialog.ProgressDialogFragment;

/**
 * 
 * Generate new public link {@link android.app.Dialog}.
 */
public final class PublicLinkDialog extends ProgressDialogFragment {

    /**
     * Creates new {@link PublicLinkDialog} instance with arguments.
     * 
     * @param arguments .
     * @param performShare if it is true, then link should be shared, otherwise link should be copied
     * @return new {@link PublicLinkDialog} instance
     */
    public static PublicLinkDialog newInstance(final Bundle arguments, final boolean performShare) {
        // The caller's arguments are copied, so adding perform_share leaves the original Bundle
        // untouched.
        final PublicLinkDialog publicLinkDialog = new PublicLinkDialog();
        final Bundle bundle = new Bundle(arguments);
        bundle.putBoolean("perform_share", performShare);
        publicLinkDialog.setArguments(bundle);
        return publicLinkDialog;
    }

    /**
     * Creates new {@link PublicLinkDialog} instance with arguments.
     * 
     * @param item item
     * @return new {@link PublicLinkDialog} instance
     */
    public static PublicLinkDialog newInstanceFromItem(final FileItem item) {
        // perform_share is not set here, so it reads as false and the new link is copied, not
        // shared.
        final PublicLinkDialog publicLinkDialog = new PublicLinkDialog();
        final Bundle args = new Bundle();
        args.putBoolean(FileActionsDialog.argIsFile, !item.isDirectory);
        args.putString(FileActionsDialog.argPath, item.path);
        publicLinkDialog.setArguments(args);
        return publicLinkDialog;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // The link request starts as soon as the fragment is created, with the item path as its
        // only parameter.
        new CreatePublicLinkTask(PublicLinkDialog.this, arguments.getBoolean(FileActionsDialog.argIsFile), arguments.getBoolean("perform_share")).start(new String[]{arguments.getString(FileActionsDialog.argPath)});
    }
}
