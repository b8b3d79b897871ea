/*
 * Builds the share dialog's views and stores them in the owner's shared fields, so
 * ShareInfoAdapter and ShareTask reach the inputs, list and share entries through the owner. The
 * header shows the title argument, while ShareTask takes the path for its request from a separate
 * argument. The share button validates the typed email and starts a ShareTask for it; cancel only
 * dismisses.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.play.R;

/** Dialog displaying {@code ShareDialogFragment}. */
final class ShareInfoDialog extends BaseDialog implements View.OnClickListener {
    /** Owner. */
    final ShareDialogFragment owner;

    /**
     * Constructs new dialog.
     *
     * @param owner   the owner
     * @param context the Context the view is running in
     */
    @SuppressWarnings({"ConstantConditions"})
    ShareInfoDialog(final ShareDialogFragment owner, final Activity context) {
        super(context);
        this.owner = owner;

        final Bundle arguments = owner.getArguments();
        setContentView(R.layout.share_info_dialog);

        // The same value appears in the success and error toasts of ShareTask.
        owner.path = arguments.getString(FileActionsDialog.argDialogTitle);
        ((TextView) findViewById(R.id.headerText)).setText(owner.path);
        owner.emailInput = (EditText) findViewById(R.id.share_email_et);
        owner.messageInput = (EditText) findViewById(R.id.share_msg_et);
        owner.newUserCheckBox = (CheckBox) findViewById(R.id.share_new_user_cb);
        // Obtains shares.
        owner.shares = (ArrayList) arguments.getSerializable(ShareDialogFragment.usersPrivilegesKey);
        if (owner.shares == null) {
            // Falls back to an empty list.
            owner.shares = new ArrayList<>(0);
        }
        owner.usersList = (ListView) findViewById(R.id.users_lv);
        owner.usersList.setAdapter(new ShareInfoAdapter(owner, owner.getActivity()));
        owner.usersTitle = findViewById(R.id.user_list_title_tv);
        owner.usersHeader = findViewById(R.id.user_list_header);
        // Hides the list title and header while there are no shares; ShareTask recomputes this
        // after each request.
        int visibility = owner.shares.isEmpty() ? View.GONE : View.VISIBLE;
        owner.usersTitle.setVisibility(visibility);
        owner.usersHeader.setVisibility(visibility);

        final Button shareBtn = (Button) findViewById(R.id.yes_btn);
        final Button cancelBtn = (Button) findViewById(R.id.no_btn);

        shareBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        shareBtn.setText(R.string.share_dialog_share_btn);
        cancelBtn.setText(R.string.go_back);
        // Copies the current window attributes, then sets the dialog to full width and content
        // height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.no_btn) {
            owner.dismissAllowingStateLoss();
        } else {
            final String email = owner.emailInput.getText().toString().trim().toLowerCase(Locale.US);
            owner.emailInput.setText(email);
            // Comparing with the logged-in account's login blocks sharing with oneself.
            if (email.equals(OnetDiscApplication.getInstance().settings.getLogin())) {
                // User can't share with himself.
                owner.emailInput.setError(owner.getString(R.string.own_share_error));
            } else if (Strings.isInvalidEmail(email)) {
                owner.emailInput.setError(owner.getString(R.string.LoginIncorrectEmail));
            } else {
                ShareInfo share = null;
                // Reuses an existing entry with the same email, so the task updates it instead of
                // adding a duplicate.
                for (final ShareInfo si : owner.shares) {
                    if (si.email.equals(email)) {
                        share = si;
                        break;
                    }
                }
                if (share == null) {
                    // This initial privilege is replaced by the task's privilege when the request
                    // succeeds.
                    share = new ShareInfo(email, true);
                }
                // The new-user checkbox selects the privilege: checked grants read and write,
                // unchecked grants read only.
                new ShareTask(owner, share, owner.newUserCheckBox.isChecked(), owner.messageInput.getText().toString().trim()).execute();
            }
        }
    }
}
