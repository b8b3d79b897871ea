/*
 * Asks whether to cancel a file's queued upload and performs the cancellation. The constructor
 * reads the File that FileCancelDialogFragment stored in its arguments and shows its name in the
 * question. onClick closes the owner for either button. For the yes button only, it cancels the
 * upload, shows a toast if the returned item reports removal, and refreshes the file list shown in
 * the content container.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.upload.UploadItem;
import pl.privozo.dysk.android.main.BaseFileListFragment;
import pl.privozo.dysk.android.services.FileSkipFilter;
import pl.privozo.dysk.play.R;

/**
 * Dialog for question about cancelling queued upload of a file.
 */
final class FileCancelDialog extends BaseDialog implements View.OnClickListener {
    /** Owner. */
    final FileCancelDialogFragment owner;
    /** filesystem file representing file to be cancelled. */
    private File file;

    /**
     * Creates the question dialog.
     *
     * @param owner   the owner
     */
    FileCancelDialog(final FileCancelDialogFragment owner) {
        super(owner.getActivity());
        this.owner = owner;
        setContentView(R.layout.question_dialog);

        final Bundle bundle = owner.getArguments();

        // Reads the File put there by FileCancelDialogFragment.newInstance; it must be present
        // because its name is used right below.
        file = (File) bundle.getSerializable(FileCancelDialogFragment.fileArgKey);
        final TextView titleTextView = (TextView) findViewById(R.id.headerText);
        titleTextView.setText(owner.getString(R.string.upload_file_cancel_question, file.getName()));
        findViewById(R.id.yes_btn).setOnClickListener(this);
        findViewById(R.id.no_btn).setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        // Dismisses for either button; the no button does nothing else.
        owner.dismissAllowingStateLoss();
        if (v.getId() == R.id.yes_btn) {
            // The returned item may be null; the toast appears only when it is non-null and
            // reports that it was removed.
            final UploadItem waitingItem = FileSkipFilter.cancelUpload(file);
            if (waitingItem != null && waitingItem.isRemoved()) {
                OnetDiscApplication.showToast(R.string.upload_file_msg_panel_txt, new Object[]{waitingItem.file.getName()});
            }
            final FragmentManager fmanager = owner.getFragmentManager();
            // The fragment manager is null once the owner is detached, and then no refresh
            // happens.
            if (fmanager != null) {
                final Fragment content = fmanager.findFragmentById(R.id.content);
                if (content instanceof BaseFileListFragment) {
                    ((BaseFileListFragment) content).refreshView();
                }
            }
        }
    }
}
