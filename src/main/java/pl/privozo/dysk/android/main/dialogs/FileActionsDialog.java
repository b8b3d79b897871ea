/*
 * A dialog fragment that lists the actions for one file or folder and defines the bundle keys that
 * all these dialogs share. onCreateDialog builds the action labels from flags in its arguments and
 * hands them to ActionListDialog. If ActionListDialog has to request storage permission,
 * onActivityResult finishes the send after the permission activity returns. launchAction starts
 * the download or send task. The dismissOnFinish flag is shared with ActionListDialog to keep this
 * fragment open while a permission result is pending.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.main.download.ActionType;
import pl.privozo.dysk.android.main.download.FileOpenTask;
import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.android.dialog.Callback;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.play.R;

/**
 * {@link Dialog} display possible file actions.
 */
public class FileActionsDialog extends BaseDialogFragment {

    /**
     * Prefixing each key with the class name keeps these keys apart from plain keys in the same
     * bundle, such as "perform_share" added by PublicLinkDialog.
     */
    private static final String keyPrefix = FileActionsDialog.class.getName() + ".";
    /**
     * Key for args : dialog title.
     */
    public static final String argDialogTitle = keyPrefix + "dialog_title";
    /**
     * Key for args : open path.
     */
    public static final String argPath = keyPrefix + "path";
    /**
     * Key for args : link id.
     */
    public static final String argLinkId = keyPrefix + "link_id";
    /**
     * Key for args : item name.
     */
    public static final String argName = keyPrefix + "name";
    /**
     * Key for args : item size.
     */
    public static final String argSize = keyPrefix + "size";
    /**
     * Key for args : is file;
     */
    public static final String argIsFile = keyPrefix + "is_file";
    /**
     * Key for args : hash.
     */
    public static final String argHash = keyPrefix + "hash";

    /**
     * Key for args : is in a shared dir.
     */
    public static final String argIsInShare = keyPrefix + "is_in_share";

    /**
     * Key for args : is share directory.
     */
    public static final String argIsOutShare = keyPrefix + "is_out_share";

    /**
     * Key for args : destination.
     */
    public static final String argDestination = keyPrefix + "destination";

    /**
     * Key for args : original destination.
     */
    public static final String argOrigDest = keyPrefix + "orig_dest";
    /**
     * Can write.
     */
    public static final String argCanWrite = keyPrefix + "can_write";
    /**
     * Is within incoming share.
     */
    public static final String argWithinIncShare = keyPrefix + "within_inc_share";

    /**
     * Is should be sent.
     */
    public static final String argShouldBeSent = keyPrefix + "should_be_sent";

    /**
     * Arg selected names.
     */
    public static final String argSelectedNames = keyPrefix + "selected_names";

    /**
     * Arg selected files.
     */
    public static final String argSelectedFiles = keyPrefix + "selected_files";
    /**
     * Arg is openable.
     */
    public static final String argIsOpenable = keyPrefix + "is_openable";

    /**
     * ActionListDialog sets this to false before starting the permission activity, and
     * onActivityResult sets it back to true.
     */
    boolean dismissOnFinish = true;

    /**
     * Holds a ContextMenuSendListener that runs the send steps for this fragment's item.
     */
    private Callback listener = new ContextMenuSendListener(this);

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        ArrayList<String> items = new ArrayList<String>(7);
        items.add(getString(R.string.ctx_download));
        // Items in a share, or within an incoming share, get neither link actions nor the share
        // action.
        final boolean inOrWithInShare = arguments.getBoolean(argIsInShare) || arguments.getBoolean(argWithinIncShare);
        if (!inOrWithInShare) {
            items.add(getString(R.string.ctx_share_publink));
            if (arguments.getString(argLinkId) != null) {
                items.add(getString(R.string.ctx_copy_publink));
                items.add(getString(R.string.ctx_cancel_publink));
            } else {
                items.add(getString(R.string.ctx_create_publink));
            }
            // split with limit -1 keeps empty parts, so "/a/b" gives ["", "a", "b"], a length of
            // 3, and offers sharing, while "/a/b/c" gives a length of 4 and does not.
            if (!arguments.getBoolean(argIsFile) && arguments.getString(argPath).split("/", -1).length <= 3) {
                items.add(getString(R.string.ctx_share));
            }
        } else if (!arguments.getBoolean(argWithinIncShare)) {
            items.add(getString(R.string.ctx_give_up_share));
        }
        if (arguments.getBoolean(argIsFile)) {
            items.add(getString(R.string.ctx_send));
        }

        // Without write access there is no move, rename or remove. Move and rename are also hidden
        // for in and out shares, while remove stays available.
        if (arguments.getBoolean(argCanWrite)) {
            boolean isInOutShare = arguments.getBoolean(argIsInShare) || arguments.getBoolean(argIsOutShare);
            if (!isInOutShare) {
                items.add(getString(R.string.ctx_move));
                items.add(getString(R.string.ctx_chg_name));
            }

            items.add(getString(R.string.ctx_remove));
        }
        return new ActionListDialog(this, items);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the permission activity started by ActionListDialog. Any result
        // other than OK or CANCELED does nothing and leaves the fragment open.
        if (BaseActivity.isMarshmallowOrLater() && requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                dismissOnFinish = true;
                Analytics.trackEvent("menu", "send email");
                if (getArguments().getLong(argSize) > 26214400L) {
                    OnetDiscApplication.showToast(R.string.ctx_send_att_too_big);
                } else if (OnetDiscApplication.getInstance().settings.shouldShowMobileDataWarning()) {
                    MobileDataWarningDialog.newInstance(getArguments()).show(getFragmentManager(), null);
                } else {
                    launchAction(getArguments(), true);
                }
                dismissAllowingStateLoss();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                dismissOnFinish = true;
                // The alert is built from this fragment's context before the fragment is
                // dismissed. Its OK button only closes the alert.
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.permission_dialog_message) + " android.permission.READ_EXTERNAL_STORAGE")
                        .setPositiveButton(getString(R.string.ok), new DismissClickListener(this)).create().show();
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * send selects ActionType.SEND and otherwise DOWNLOAD, and the task receives the item's whole
     * arguments bundle.
     */
    final void launchAction(final Bundle arguments, final boolean send) {
        new FileOpenTask(getActivity(), send ? ActionType.SEND : ActionType.DOWNLOAD).start(arguments);
    }
}
