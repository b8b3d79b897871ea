/*
 * Shows the file action menu for one item as a list dialog and carries out the item the user taps.
 * The list of labels comes from FileActionsDialog, and each tap is matched against that fragment's
 * string resources to pick an action. Actions start a task, open a follow-up dialog, share or copy
 * a link, or launch an activity. The menu fragment is then dismissed, unless an action cleared its
 * dismissOnFinish flag so that it stays alive for an activity result.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.activities.TransparentPermissionActivity;
import pl.privozo.dysk.android.main.FileItem;
import pl.privozo.dysk.android.main.download.CancelLinkTask;
import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.play.R;

final class ActionListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /**
     * The fragment that built this dialog. It supplies the arguments bundle, the string lookups,
     * the fragment manager and the dismissOnFinish flag.
     */
    final FileActionsDialog owner;

    /**
     * Shows the labels in the order given, under a header taken from argDialogTitle in the owner's
     * arguments.
     */
    public ActionListDialog(FileActionsDialog o, ArrayList<String> items) {
        super(o.getActivity());
        owner = o;
        setContentView(R.layout.ctx_list_dialog);
        ListView listView = (ListView) findViewById(R.id.list);

        ((TextView) findViewById(R.id.headerText)).setText(owner.getArguments().getString(FileActionsDialog.argDialogTitle));
        // creating the custom context menu adapter
        final ContextMenuAdapter adapter = new ContextMenuAdapter(owner.getActivity(), items);
        listView.setAdapter(adapter);
        // setting the on item click listener
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Bundle arguments = owner.getArguments();
        // Actions are chosen by the shown label rather than by position, so the order of items
        // does not matter, but two actions must never share the same label text.
        CharSequence text = (CharSequence) parent.getItemAtPosition(position);
        if (owner.getString(R.string.ctx_download).equals(text)) {
            owner.launchAction(arguments, false);
        } else if (owner.getString(R.string.ctx_cancel_publink).equals(text)) {
            new CancelLinkTask().start(arguments.getString(FileActionsDialog.argLinkId));
        } else if (owner.getString(R.string.ctx_remove).equals(text)) {
            ConfirmDeleteDialog.newInstance(arguments).show(owner.getFragmentManager(), null);
        } else if (owner.getString(R.string.ctx_chg_name).equals(text)) {
            // Opens the rename dialog with createDir set to false, passing the item's path, name
            // and file flag.
            RenameDialog.newInstance(arguments.getString(FileActionsDialog.argPath), false, arguments.getBoolean(FileActionsDialog.argIsFile), arguments.getString(FileActionsDialog.argName)).show(owner.getFragmentManager(), null);
        } else if (owner.getString(R.string.ctx_give_up_share).equals(text)) {
            // The label itself becomes the fragment tag, and ConfirmDialog compares its tag with
            // this label to show the reject-share question instead of the delete question.
            ConfirmDeleteDialog.newInstance(arguments).show(owner.getFragmentManager(), text.toString());
        } else if (owner.getString(R.string.ctx_share_publink).equals(text)) {
            if (arguments.getBoolean(FileActionsDialog.argIsFile)) {
                Analytics.trackEvent("menu", "share file");
            } else {
                Analytics.trackEvent("menu", "share folder");
            }
            String linkId = arguments.getString(FileActionsDialog.argLinkId);
            // Without a link id, a PublicLinkDialog with performShare true first creates the link
            // and then shares it. With an existing id, the link is shared at once.
            if (linkId == null) {
                PublicLinkDialog.newInstance(arguments, true).show(owner.getFragmentManager(), null);
            } else {
                BrowserUtils.shareLink(linkId);
            }
        } else if (owner.getString(R.string.ctx_copy_publink).equals(text)) {
            BrowserUtils.copyLink(arguments.getString(FileActionsDialog.argLinkId));
        } else if (owner.getString(R.string.ctx_create_publink).equals(text)) {
            Analytics.trackEvent("menu", "public link creation");
            PublicLinkDialog.newInstance(arguments, false).show(owner.getFragmentManager(), null);
        } else if (owner.getString(R.string.ctx_share).equals(text)) {
            ShareDialogFragment.newInstance(arguments).show(owner.getFragmentManager(), ShareDialogFragment.dialogTag);
        } else if (owner.getString(R.string.ctx_send).equals(text)) {
            // On Marshmallow or later, sending goes ahead only if WRITE_EXTERNAL_STORAGE is
            // already granted. Otherwise the permission activity is started, and on earlier
            // versions it is started the same way.
            if (BaseActivity.isMarshmallowOrLater()) {
                final int checkSelfPermission = android.support.v4.content.ContextCompat.checkSelfPermission(owner.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                    Analytics.trackEvent("menu", "send email");
                    // Sizes above 26214400 only show a toast. Otherwise the mobile data warning
                    // dialog may come first, and the send itself runs only when no warning is due.
                    if (arguments.getLong(FileActionsDialog.argSize) > 26214400L) {
                        OnetDiscApplication.showToast(R.string.ctx_send_att_too_big);
                    } else if (OnetDiscApplication.getInstance().settings.shouldShowMobileDataWarning()) {
                        MobileDataWarningDialog.newInstance(arguments).show(owner.getFragmentManager(), null);
                    } else {
                        owner.launchAction(arguments, true);
                    }
                } else {
                    // Clearing dismissOnFinish keeps the owner open so that its onActivityResult
                    // receives request code 3 and can finish the send.
                    owner.dismissOnFinish = false;
                    owner.startActivityForResult(new Intent(owner.getContext(), TransparentPermissionActivity.class), 3);
                }
            } else {
                owner.dismissOnFinish = false;
                owner.startActivityForResult(new Intent(owner.getContext(), TransparentPermissionActivity.class), 3);
            }
        } else if (owner.getString(R.string.ctx_move).equals(text)) {
            // Packs the single item as a one-element FileItem list under argSelectedFiles for
            // ChooserActivity.
            Intent intent = new Intent(owner.getActivity(), ChooserActivity.class);
            ArrayList<FileItem> list = new ArrayList<>(1);
            list.add(new FileItem(arguments.getString(FileActionsDialog.argPath), (arguments.getBoolean(FileActionsDialog.argIsFile))));
            Bundle bundle = new Bundle();
            bundle.putSerializable(FileActionsDialog.argSelectedFiles, list);
            intent.putExtras(bundle);
            // Started from the owner's target fragment with request code 1, so the chooser's
            // result goes to that fragment and not to this dialog.
            owner.getTargetFragment().startActivityForResult(intent, 1);
        }
        // Reached after every branch, so the menu closes after every action except a pending
        // permission request.
        if (owner.dismissOnFinish) {
            owner.dismissAllowingStateLoss();
        }
    }
}
