/*
 * Creates the fragment that hosts FileCancelDialog. It passes the chosen File through its
 * arguments Bundle under fileArgKey, so the dialog can read it back whenever it is built,
 * including after the fragment is recreated.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import java.io.File;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

/** Factory of {@link FileCancelDialog}. */
public class FileCancelDialogFragment extends BaseDialogFragment {
    /** Key for file. */
    static final String fileArgKey = FileCancelDialogFragment.class.getName() + ".FILE";

    /** Returns new instance of {@code FileCancelDialogFragment}.*/
    public static FileCancelDialogFragment newInstance(final File selectedFile) {
        Bundle b = new Bundle();
        b.putSerializable(fileArgKey, selectedFile);
        final FileCancelDialogFragment fragment = new FileCancelDialogFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The dialog reads the file from this fragment's arguments itself.
        return new FileCancelDialog(this);
    }
}
