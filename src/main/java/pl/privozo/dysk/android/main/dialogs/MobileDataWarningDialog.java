/*
 * Yes/no question dialog. Yes starts a FileOpenTask with ActionType.SEND using the same arguments
 * the dialog was created with. Either button dismisses it.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.android.main.download.ActionType;
import pl.privozo.dysk.android.main.download.FileOpenTask;
import pl.privozo.dysk.play.R;

/**
 * Asks before a file is downloaded over mobile data to be sent by e-mail. Yes sends it.
 */
public final class MobileDataWarningDialog extends BaseDialogFragment implements View.OnClickListener {

    /** The arguments are those of FileActionsDialog for the file. */
    public static MobileDataWarningDialog newInstance(final Bundle args) {
        final MobileDataWarningDialog dialog = new MobileDataWarningDialog();
        // The bundle is passed through as given, so it must hold what FileOpenTask.start reads.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new BaseDialog(getActivity());
        dialog.setContentView(R.layout.question_dialog);
        ((TextView) dialog.findViewById(R.id.headerText)).setText(R.string.mobile_data_warning_question);
        dialog.findViewById(R.id.yes_btn).setOnClickListener(this);
        dialog.findViewById(R.id.no_btn).setOnClickListener(this);
        return dialog;
    }

    @Override
    public final void onClick(final View v) {
        // Any click other than yes counts as no, and both end in the dismissal below.
        if (v.getId() == R.id.yes_btn) {
            new FileOpenTask(getActivity(), ActionType.SEND).start(getArguments());
        }
        // Dismissing with state loss allowed avoids an exception if the click comes after the
        // activity saved its state.
        dismissAllowingStateLoss();
    }
}
