/*
 * Builds the yes/no question shown by ConfirmDeleteDialog and runs the chosen deletion. The header
 * asks about rejecting an incoming share, deleting a group or deleting one named item. Either
 * button first closes the owning fragment. "Yes" then closes any open share dialog and starts
 * either a bulk delete of the selected items or a single delete built from the owner's arguments.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

import pl.privozo.dysk.android.main.BaseFileListFragment;
import pl.privozo.dysk.android.main.download.DeleteItemsTask;
import pl.privozo.dysk.android.main.download.DeleteSingleTask;
import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.play.R;

final class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    final ConfirmDeleteDialog owner;

    ConfirmDialog(final ConfirmDeleteDialog dialog) {
        super(dialog.getActivity());
        owner = dialog;
        setContentView(R.layout.question_dialog);
        String text = dialog.getArguments().getString(FileActionsDialog.argName);
        final TextView headerText = (TextView) findViewById(R.id.headerText);

        // The tag equals the give-up-share label only when ActionListDialog opened this dialog, so
        // that tag selects the reject wording. Otherwise the presence of argSelectedFiles selects
        // the group question over the single-item one.
        if (dialog.getString(R.string.ctx_give_up_share).equals(dialog.getTag())) {
            headerText.setText(dialog.getString(R.string.reject_inc_share_question, text));
        } else {
            if (dialog.getArguments().containsKey(FileActionsDialog.argSelectedFiles)) {
                headerText.setText(dialog.getString(R.string.delete_group_question));
            } else {
                headerText.setText(dialog.getString(R.string.delete_question, text));
            }
        }
        findViewById(R.id.yes_btn).setOnClickListener(this);
        findViewById(R.id.no_btn).setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        // Dismissing first means that the "no" button needs no further handling and falls through
        // to the default case.
        owner.dismissAllowingStateLoss();
        switch (v.getId()) {
        case R.id.yes_btn:
            FragmentManager fm = owner.getFragmentManager();
            // Without a fragment manager, for example once the fragment is detached, no deletion
            // is started.
            if (fm != null) {
                // The share dialog is closed so that it does not stay open for an item being
                // deleted.
                DialogFragment shareFragment = (DialogFragment) fm.findFragmentByTag(ShareDialogFragment.dialogTag);
                if (shareFragment != null) {
                    shareFragment.dismissAllowingStateLoss();
                }
                final Serializable selectedItems = owner.getArguments().getSerializable(FileActionsDialog.argSelectedFiles);
                if (selectedItems != null) {
                    // The stored value is a fragment id; the bottom bar of that list is hidden
                    // before a bulk delete.
                    BaseFileListFragment fragment = (BaseFileListFragment) fm.findFragmentById(owner.getArguments().getInt(ConfirmDeleteDialog.argFragmentId));
                    if (fragment != null) {
                        fragment.setBottomBarVisible(false);
                    }
                    new DeleteItemsTask(fm).start(selectedItems);
                } else {
                    // The single-item task receives the owner's full arguments bundle, which
                    // identifies the item to delete.
                    new DeleteSingleTask(fm, owner.getArguments()).start();
                }
            }
            break;
        default:
            break;
        }
    }
}
