/*
 * Dialog that reuses a yes/no layout with the blocked-device header, hiding the no button and
 * divider so that only an OK button remains. Pressing OK finishes the activity that hosts the
 * owning fragment.
 */
package pl.privozo.dysk.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.play.R;

final class BlockedDeviceDialog extends BaseDialog implements View.OnClickListener {
    final BlockedDeviceDialogFragment owner;

    BlockedDeviceDialog(final BlockedDeviceDialogFragment owner) {
        super(owner.getActivity());

        this.owner = owner;
        this.setContentView(R.layout.blocked_device_dialog);
        ((TextView) findViewById(R.id.headerText)).setText(R.string.blocked_device_dialog_header);
        findViewById(R.id.no_btn).setVisibility(View.GONE);
        this.findViewById(R.id.buttons_divider).setVisibility(View.GONE);
        final Button yesBtn = (Button) findViewById(R.id.yes_btn);
        yesBtn.setText(R.string.ok);
        yesBtn.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // getActivity returns null once the fragment is detached, in which case the click does
        // nothing.
        if (this.owner.getActivity() != null) {
            this.owner.getActivity().finish();
        }
    }

}
