package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

/**
 * Lets the user pick the value of one setting option; the sort order of the browser by default.
 */
public final class SortOrderDialog extends BaseDialogFragment {
    /** Key for args : the option. */
    private static final String argOption = SortOrderDialog.class.getName() + ".option";

    /** The option being set, read by SettingOptionDialog. */
    SettingOption option;

    /** The dialog for the browse sort order. */
    public static SortOrderDialog newInstance() {
        return newInstance(SettingOption.BROWSE_SORT_ORDER);
    }

    /** The dialog for the given option. */
    public static SortOrderDialog newInstance(final SettingOption option) {
        final SortOrderDialog dialog = new SortOrderDialog();
        final Bundle args = new Bundle();
        args.putSerializable(argOption, option);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        option = (SettingOption) getArguments().getSerializable(argOption);
        return new SettingOptionDialog(this, getActivity());
    }
}
