/*
 * Builds the account-choice dialog for the login screen, with one radio button per address in the
 * owning fragment's emails argument and a single OK button. The owner fragment supplies the
 * arguments and is dismissed in two cases: when the list is empty, and when OK is pressed. On OK
 * the chosen address is copied into the login activity's email field.
 */
package pl.privozo.dysk.android.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashSet;

import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.play.R;

final class AccountPickerDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Fragment that hosts this dialog; its arguments hold the address set, and dismissing it
     * closes the dialog.
     */
    final AccountPickerFragment owner;
    private RadioGroup accountGroup;

    public AccountPickerDialog(final AccountPickerFragment accountPicker, final Context context) {
        super(context);
        owner = accountPicker;
        setContentView(R.layout.radio_dialog);
        final LayoutInflater inflater = LayoutInflater.from(context);
        findViewById(R.id.no_btn).setVisibility(View.GONE);
        findViewById(R.id.buttons_divider).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.headerText)).setText(R.string.acc_picker_title);
        final Button yesButton = (Button) findViewById(R.id.yes_btn);
        yesButton.setText(R.string.ok);
        yesButton.setOnClickListener(this);
        accountGroup = (RadioGroup) findViewById(R.id.radio_group);
        // The buttons follow HashSet iteration order, which is not fixed. Each item is inflated
        // without being attached, so that addView can place it in the group.
        for (final String email : (HashSet<String>) accountPicker.getArguments().getSerializable("emails")) {
            final RadioButton item =
                    (RadioButton) inflater.inflate(R.layout.radio_item, accountGroup, false);
            item.setText(email);
            accountGroup.addView(item);
        }
        // With no addresses the owner is dismissed at once; otherwise the first button is checked,
        // so a choice exists from the start.
        if (accountGroup.getChildCount() <= 0) {
            owner.dismissAllowingStateLoss();
        } else {
            ((CompoundButton) accountGroup.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public final void onClick(final View v) {
        owner.dismissAllowingStateLoss();
        final int checkedId = accountGroup.getCheckedRadioButtonId();
        final LoginActivity activity = (LoginActivity) owner.getActivity();
        // getCheckedRadioButtonId returns -1 when nothing is checked. The activity and isAdded
        // tests skip the copy once the fragment has been detached.
        if (activity != null && checkedId >= 0 && owner.isAdded()) {
            final TextView button = ((TextView) findViewById(checkedId));
            activity.emailEdit.setText(button.getText());
            // Puts the cursor after the copied address; for a 15-character address it sits at 15.
            activity.emailEdit.setSelection(button.length());
        }
    }
}
