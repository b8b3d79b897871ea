/*
 * Downloads one remote file into the destination named in the intent, then saves, opens or mails
 * it depending on two boolean extras. doDownload first looks for a valid copy in the original
 * destination directory through FileOpenTask.tryOpenExisting. Otherwise it streams the file
 * through the API client, with SingleFileDownloadListener updating the shared notification. It
 * then replaces the notification's tap action with one that views the file. The error handlers
 * rewrite the same notification id into a failed state naming fileName.
 */
package pl.privozo.dysk.android.main.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.android.utils.ErrorReporter;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ServerException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.play.R;

/**
 * Downloads single file and executes one of actions depending on the mode it was invoked with:
 * plain download (to a file), from viewing (open with viewer), or sharing (open with mail).
 */
public final class SingleFileDownloadTask extends BaseDownloadTask<Intent, Void, Boolean> {
    
    /**
     * Set from the intent in doDownload and read by SingleFileDownloadListener for its titles and
     * tickers.
     */
    protected String fileName;

    @Override
    protected final String[] getAllowedErrorCodes() {
        // onErrorCode gives every code the same message; D3 is reported as well.
        return new String[]{"F2", "D3", "P1"};
    }

    @Override
    protected final void onErrorCode(ApiErrorException e, String errorCode) {
        // The proxy status is refreshed before the failure is shown.
        ProxyService.refresh();
        if ("D3".equals(errorCode)) {
            ErrorReporter.report(e);
        }
        notificationBuilder.setContentText(context.getString(R.string.remote_file_nx))
                .setContentTitle(context.getString(R.string.download_failed_title, fileName))
                .setTicker(context.getString(R.string.download_failed_title, fileName)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    protected final void onError(Throwable e, int messageId) {
        // The FileOutputStream constructor in doDownload throws FileNotFoundException when the
        // destination cannot be opened. That case gets the save-failure text instead of messageId.
        int userMessageId = e instanceof FileNotFoundException ? R.string.cannot_save_file_or_dir : messageId;
        notificationBuilder.setContentText(context.getString(userMessageId))
                .setContentTitle(context.getString(R.string.download_failed_title, fileName))
                .setTicker(context.getString(R.string.download_failed_title, fileName)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    protected final void onError(Throwable e) {
        // Any other error shows the general text.
        notificationBuilder.setContentText(context.getString(R.string.general_ex_txt))
                .setContentTitle(context.getString(R.string.download_failed_title, fileName))
                .setTicker(context.getString(R.string.download_failed_title, fileName)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    protected final Boolean doDownload(Intent... intents) throws IOException, 
        AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, 
        HashMissingValidationException, PathLengthValidationException, ServerException {
        
        // Only the first intent is read.
        Bundle extras = intents[0].getExtras();
        File file = (File) extras.getSerializable(FileActionsDialog.argDestination);
        fileName = extras.getString(FileActionsDialog.argName);
        
        boolean shouldBeOpened = intents[0].getBooleanExtra(FileActionsDialog.argIsOpenable, false);
        boolean shouldBeSent = intents[0].getBooleanExtra(FileActionsDialog.argShouldBeSent,  false);
        int downloadMode;
        // Opening takes precedence: with both flags set the mode is OPEN, and with neither it is
        // SAVE.
        if (shouldBeOpened) {
            downloadMode = ActionType.OPEN;
        } else if (shouldBeSent) {
            downloadMode = ActionType.SEND;
        } else {
            downloadMode = ActionType.SAVE;
        }
        
        // has valid copy?
        File destDir = (File) intents[0].getSerializableExtra(FileActionsDialog.argOrigDest);
        File existingCopy = new File(destDir, fileName);
        String remoteHash = extras.getString(FileActionsDialog.argHash);
        if (FileOpenTask.tryOpenExisting(existingCopy, remoteHash, downloadMode)) {
            return true;
        }

        OnetDiscApplication.showToast(R.string.download_started);
        notificationBuilder
            .setContentTitle(context.getString(R.string.download_pending_title, fileName))
            .setSmallIcon()
            .setProgress(0, 0, true);
        // Indeterminate until the listener learns the size in onStart.
        notificationManager.notify(notificationId, notificationBuilder.build());

        // Opened before the try, so a failure here propagates without the finally. The 4096-byte
        // buffer is flushed before the completion notification.
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file), 4096);
        try {
            String remotePath = extras.getString(FileActionsDialog.argPath);
            // downloadFile writes into outStream and returns the MIME type used for the view
            // intent.
            String mimeType = OnetDiscApplication.apiClient.downloadFile(remotePath, outStream, new SingleFileDownloadListener(this, file, remotePath));
            outStream.flush();
            Intent fileIntent = new Intent();
            fileIntent.setAction(Intent.ACTION_VIEW);
            Uri fileDest = Uri.fromFile(file);
            fileIntent.setDataAndType(fileDest, mimeType);
            // The tap action becomes viewing the downloaded file, replacing the MainActivity
            // intent set in the constructor.
            contentIntent = PendingIntent.getActivity(context, 0, fileIntent, 0);

            notificationBuilder
                    .setContentText(context.getString(R.string.downloading_single_file_complete))
                    .setContentTitle(context.getString(R.string.download_completed_title, fileName))
                    .setProgress(0, 0, false)
                    .setContentIntent(contentIntent);
            notificationBuilder.setAutoCancel(true);
            notificationManager.notify(notificationId, notificationBuilder.build());

            // Files longer than 26214400 bytes are not attached. The toast is shown and the flow
            // continues as if sending was not asked for, so with neither flag the file is only
            // saved.
            if (shouldBeSent && file.length() > 26214400L) {
                // unable to attach - toast
                OnetDiscApplication.showToast(R.string.ctx_send_att_too_big);
                shouldBeSent = false;
            }

            // Sending happens only when not opening; in OPEN mode the view intent is started
            // instead.
            if (shouldBeSent && !shouldBeOpened) {
                Intent attIntent = new Intent(Intent.ACTION_SEND);
                attIntent.setType("message/rfc822");
                attIntent.putExtra(Intent.EXTRA_STREAM, fileDest);
                attIntent.putExtra(ShareActivity.LOOP_MARKER_KEY, ShareActivity.LOOP_MARKER_KEY);
                BrowserUtils.startActivity(attIntent);
            } else if (shouldBeOpened) {
                BrowserUtils.startActivity(fileIntent);
            }

        } finally {
            // Closed in every case, including after an exception from downloadFile.
            outStream.close();
        }
        return true;
    }

}
