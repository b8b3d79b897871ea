package pl.privozo.dysk.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * An indeterminate, cancelable progress dialog shown while a request runs.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }
}
