package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.play.R;

/**
 * Mail base share dialog. It has an input for email, a list of emails,
 * next to each email there r/w checkboxes and at the bottom
 * there are two buttons - share and cancel.
 */
public class ShareDialogFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {
    /** Progress dialog tag. */
    static final String progressTag = ShareTask.class.getName();
    /** Dialog and arguments tag. */
    public static final String dialogTag = ShareDialogFragment.class.getName();
    /** Users privileges. */
    public static final String usersPrivilegesKey = dialogTag + "users_privileges";
    /** Share folder path. */
    String path;
    /** Indicates an update. */
    boolean updating;
    /** List of shares. */
    ArrayList<ShareInfo> shares;
    /** Email input. */
    EditText emailInput;
    /** Message input. */
    EditText messageInput;
    /** Share others button input. */
    CheckBox newUserCheckBox;
    /** Users list. */
    ListView usersList;
    /** Users title. */
    View usersTitle;
    /** Users header. */
    View usersHeader;

    /**
     * Creates a new instance with the given arguments.
     */
    public static ShareDialogFragment newInstance(final Bundle args) {
        // Arguments are expected to hold the folder path, title and optional share list, under
        // keys read by ShareTask and ShareInfoDialog.
        final ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new ShareInfoDialog(this, getActivity());
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // updating is true while the adapter sets check states itself, so those changes send no
        // request. The read box gives FALSE when checked and null (revoke) when cleared. The write
        // box gives TRUE or FALSE.
        if (!updating) {
            // Full or read privileges received from checkbox.
            final Boolean newPrivilege = buttonView.getId() == R.id.share_item_cb_r ?
                    (isChecked ? Boolean.FALSE : null) : Boolean.valueOf(isChecked);

            // The checkbox tag holds the ShareInfo of its row.
            new ShareTask(this, (ShareInfo) buttonView.getTag(), newPrivilege,
                    messageInput.getText().toString().trim()
            ).execute();
        }
    }
}
