/*
 * Hosts SearchDialog and passes it no arguments, so the dialog starts empty each time it is
 * created.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

/** Dialog implementation for search function. */
public final class SearchDialogFragment extends BaseDialogFragment {
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new SearchDialog(this);
    }
}
