/*
 * A button listener that closes the alert dialog whose button was pressed.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final FileActionsDialog dialog;

    DismissClickListener(final FileActionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
