/*
 * Backs the name prompt of a RenameDialog and picks header and action from the owner's arguments,
 * checking argCreateDir first, then shared content, then falling back to rename. The OK handler
 * trims and validates the name. It then starts NameTask to create a folder or move the item, or
 * writes the shared text to a cache file and hands it to UploadService. NameTask creates or moves
 * one path on the server, shows a toast for each error code it accepts, and refreshes ProxyService
 * after either outcome.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.main.download.ProgressDialogTask;
import pl.privozo.dysk.android.main.tasks.MoveItemsTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;
import pl.privozo.dysk.play.R;

/**
 * Name input of RenameDialog. By its arguments it creates a folder in argPath, saves shared text
 * as a new file uploaded to argPath, or renames argPath in place (a file keeps its extension).
 */
final class RenameInputDialog extends BaseDialog implements View.OnClickListener {
    final RenameDialog owner;
    private final EditText nameInput;
    /** Extension kept on a renamed file, e.g. ".txt"; empty otherwise. */
    private final String extension;

    RenameInputDialog(final RenameDialog owner) {
        super(owner.getActivity());
        this.owner = owner;
        setContentView(R.layout.et_dialog);
        final Bundle args = owner.getArguments();
        final String name = args.getString(FileActionsDialog.argName);
        // Same precedence as onClick: create-dir wins over shared content, which wins over rename.
        final int header;
        if (args.getBoolean(RenameDialog.argCreateDir)) {
            header = R.string.new_folder_header;
        } else if (args.containsKey("extra.share.content")) {
            header = R.string.share_text_name_header;
        } else {
            header = R.string.rename_header;
        }
        ((TextView) findViewById(R.id.headerText)).setText(header);
        nameInput = (EditText) findViewById(R.id.name_et);
        // Only files go through RenameDialog.splitName; a folder keeps its full name with an empty
        // extension, and a missing name gives two empty parts.
        final String[] parts = name == null ? new String[]{"", ""}
                : args.getBoolean(FileActionsDialog.argIsFile) ? RenameDialog.splitName(name)
                : new String[]{name, ""};
        // Only the base name is put in the field, so a file's extension cannot be edited or
        // dropped here.
        extension = parts[1];
        nameInput.setText(parts[0]);
        final Button yesButton = (Button) findViewById(R.id.yes_btn);
        final Button noButton = (Button) findViewById(R.id.no_btn);
        yesButton.setText(R.string.ok);
        noButton.setText(R.string.cancel);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.yes_btn) {
            // Leading and trailing spaces are removed before both validation and use.
            final String input = nameInput.getText().toString().trim();
            final Bundle args = owner.getArguments();
            final String path = args.getString(FileActionsDialog.argPath);
            // A name is one path segment that the api's path validator accepts.
            boolean valid = input.indexOf('/') < 0;
            // The leading slash makes the name a one-segment path for the checker; any exception
            // it throws marks the name invalid.
            try {
                Strings.checkFilename("/" + input);
            } catch (RequestDataValidationException e) {
                valid = false;
            }
            // An invalid name shows an error on the field and returns without dismissing, so the
            // user can retry.
            if (!valid) {
                nameInput.setError(owner.getString(R.string.incorrect_file_name));
                return;
            }
            if (args.getBoolean(RenameDialog.argCreateDir)) {
                // A null source path makes NameTask create the folder path + "/" + name.
                new NameTask(owner.getFragmentManager(), null).start(path + "/" + input);
            } else if (args.containsKey("extra.share.content")) {
                // A failed write returns early, so the dialog stays open after the toast.
                if (!uploadText(args, path, input)) {
                    return;
                }
            } else {
                // Keeps the path up to and including the last slash; e.g. "/docs/a.txt" renamed to
                // "b" with extension ".txt" becomes "/docs/b.txt". A path without a slash gives
                // index 0, so the new name stands alone.
                new NameTask(owner.getFragmentManager(), path)
                        .start(path.substring(0, path.lastIndexOf('/') + 1) + input + extension);
            }
        }
        // Reached on cancel and after any action has been started.
        owner.dismissAllowingStateLoss();
    }

    /**
     * Writes the shared text to a local file of that name and uploads it to the folder; the
     * sharing activity then ends. False when the file cannot be written.
     */
    private boolean uploadText(final Bundle args, final String dir, final String name) {
        final Activity activity = owner.getActivity();
        // Written into a "share" subfolder of the app cache under the typed name; an existing file
        // with that name is overwritten.
        final File file = new File(new File(activity.getCacheDir(), "share"), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The text is encoded as UTF-8, and try-with-resources closes the stream even when the
            // write fails.
            out.write(args.getString("extra.share.content").getBytes("UTF-8"));
        } catch (IOException e) {
            OnetDiscApplication.showToast(R.string.cannot_save_file_or_dir);
            return false;
        }
        final ArrayList<String> files = new ArrayList<>(1);
        files.add(file.getAbsolutePath());
        // The one-element list is put into the same argument bundle that UploadService receives,
        // under "selected_files".
        args.putStringArrayList("selected_files", files);
        UploadService.uploadFiles(args, dir);
        // The hosting activity ends once the upload has been handed off.
        activity.finish();
        return true;
    }

    /**
     * Creates the folder given as the parameter, or with a source path renames that to the
     * parameter; then refreshes the listing.
     */
    static final class NameTask extends ProgressDialogTask<String, Void, Boolean> {
        private final String srcPath;
        /**
         * Set in doRequest so that onErrorCode can name the parent folder in its toast.
         */
        private String target;

        NameTask(final FragmentManager fragmentManager, final String srcPath) {
            super(fragmentManager);
            this.srcPath = srcPath;
        }

        @Override
        protected final Boolean doRequest(final String... dst) throws Exception {
            target = dst[0];
            if (srcPath == null) {
                OnetDiscApplication.apiClient.createDirs(Collections.singletonList(dst[0]));
            } else {
                // A rename is a one-item move carrying the hash the cached tree holds for the
                // source, or null if the source is not found.
                OnetDiscApplication.apiClient.move(Collections.singletonList(
                        new MoveCopyInfo(srcPath, dst[0], MoveItemsTask.findHash(srcPath))));
            }
            return Boolean.TRUE;
        }

        @Override
        protected final String[] getAllowedErrorCodes() {
            // Only these codes reach onErrorCode; other errors stay with ProgressDialogTask's own
            // handling.
            return new String[]{"P1", "F2", "S1"};
        }

        @Override
        protected final void onErrorCode(final ApiErrorException e, final String code) {
            if ("S1".equals(code)) {
                OnetDiscApplication.showToast(R.string.write_s1);
            } else if ("F2".equals(code)) {
                OnetDiscApplication.showToast(R.string.remote_file_nx);
            } else {
                // P1 names the parent of the target; e.g. "/docs/new" gives "/docs", and "/new"
                // gives an empty string.
                OnetDiscApplication.showToast(R.string.p1_nx_folder, target.substring(0, target.lastIndexOf('/')));
            }
            // Also refreshes after an error, so a listing out of step with the server gets
            // reloaded.
            ProxyService.refresh();
        }

        @Override
        protected final void onSuccess(final Boolean result) {
            ProxyService.refresh();
        }
    }
}
