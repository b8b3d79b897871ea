/*
 * Dialog button listener that only closes its dialog; BaseFileListFragment uses it for the
 * permission-denied notice.
 */
package pl.privozo.dysk.android.main;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final BaseFileListFragment owner;

    DismissDialogListener(final BaseFileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
