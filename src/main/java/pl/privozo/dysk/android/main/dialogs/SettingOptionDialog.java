/*
 * Lets the user pick one choice for the SettingOption held by its SortOrderDialog owner. The
 * constructor builds one radio button per string in the option's array and checks the one at the
 * index stored in the app settings. The OK button reads back which button is checked, saves it if
 * it differs, adjusts the auto-upload service for that option, and broadcasts a content update.
 * The cancel button and its divider are hidden, so OK is the only way to confirm.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import pl.privozo.dysk.android.AppSettings;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.autoupload.AutoUploadHelper;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.play.R;

/**
 * Dialog.
 */
final class SettingOptionDialog extends BaseDialog implements View.OnClickListener {
    /** Owner. */
    final SortOrderDialog owner;
    /** The radio group. */
    private RadioGroup radioGroup;

    /**
     * Creates the dialog listing the choices of the owner's option.
     *
     * @param owner   the owner
     * @param context the Context the view is running in
     */
    public SettingOptionDialog(final SortOrderDialog owner, final Context context) {
        super(context);
        this.owner = owner;
        setContentView(R.layout.radio_dialog);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        final LayoutInflater inflater = LayoutInflater.from(context);
        findViewById(R.id.no_btn).setVisibility(View.GONE);
        findViewById(R.id.buttons_divider).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.headerText)).setText(owner.option.headerRes);

        final Button okButton = (Button) findViewById(R.id.yes_btn);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(this);

        // If the stored index is outside the array, no button starts checked.
        final int selectedOption = OnetDiscApplication.getInstance().settings.getOptionIndex(owner.option);

        int i = 0;
        // Buttons are added in array order, so a button's child position equals its choice index.
        for (final String option : owner.getResources().getStringArray(owner.option.arrayRes)) {
            final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout
                    .radio_item, radioGroup, false);
            radioButton.setText(option);
            radioGroup.addView(radioButton);
            if (i == selectedOption) {
                radioButton.setChecked(true);
            }
            i++;
        }
    }

    @Override
    public final void onClick(final View v) {
        owner.dismissAllowingStateLoss();

        // Stays 0 when no button is checked.
        int selectedIndex = 0;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            if (button.isChecked()) {
                selectedIndex = i;
                break;
            }
        }
        final AppSettings settings = OnetDiscApplication.getInstance().settings;
        // Choosing the stored value again changes nothing: no save, no service change and no
        // broadcast.
        if (selectedIndex != settings.getOptionIndex(owner.option)) {
            settings.setOptionIndex(owner.option, selectedIndex);
            if (owner.option == SettingOption.AUTO_UPLOAD_STREAM) {
                // For the auto-upload option, index 3 stops the persistent service and any other
                // index starts it; for example, moving from 3 to 0 starts it.
                if (selectedIndex == 3) {
                    AutoUploadHelper.stopPersistentService();
                } else {
                    AutoUploadHelper.startPersistentService();
                }
            }
            OnetDiscApplication.getInstance().broadcast(new Intent(ProxyService.ACTION_UPDATE).putExtra("extra_content_changed", true));
        }
    }
}
