/*
 * Dialog fragment for picking an account address. showAccountPicker packs the address set into the
 * arguments under emails and shows the fragment without a tag, and onCreateDialog builds an
 * AccountPickerDialog that reads those arguments back.
 */
package pl.privozo.dysk.android.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.HashSet;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;

public final class AccountPickerFragment extends BaseDialogFragment {

    public static void showAccountPicker(final FragmentManager manager, final HashSet<String> emails) {
        final AccountPickerFragment accountPicker = new AccountPickerFragment();
        final Bundle arguments = new Bundle();
        // HashSet is Serializable, which lets the set travel in the Bundle and be read again when
        // the fragment is re-created.
        arguments.putSerializable("emails", emails);
        accountPicker.setArguments(arguments);
        accountPicker.show(manager, null);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AccountPickerDialog(this, getActivity());
    }
}
