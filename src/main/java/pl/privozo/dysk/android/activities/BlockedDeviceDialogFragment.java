/*
 * Supplies BlockedDeviceDialog and makes it non-cancelable, so back cannot dismiss it; only its OK
 * button closes it.
 */
package pl.privozo.dysk.android.activities;

import android.app.Dialog;
import android.os.Bundle;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

public final class BlockedDeviceDialogFragment extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setCancelable(false);

        return new BlockedDeviceDialog(this);
    }

}
