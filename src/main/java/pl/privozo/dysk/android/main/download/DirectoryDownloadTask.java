/*
 * Downloads a set of remote paths, or a single path, into a local directory and reports through
 * notifications. doDownload fetches the tree status from ProxyService, gathers every file's hash
 * with collectHashes and drops paths whose local copy already matches. It hands the rest to the
 * API connection with this task as TransferListener and a DirectoryDownloadListener for progress.
 * During the transfer openOutputStream creates each file under downloadDir and records it in
 * savedFiles, so onFileError can delete a broken one. A final notification opens the directory
 * through a chooser.
 */
package pl.privozo.dysk.android.main.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiClient;
import pl.privozo.dysk.api.ApiRuntimeException;
import pl.privozo.dysk.api.ServerException;
import pl.privozo.dysk.api.transfer.TransferListener;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.play.R;

/**
 * Downloads a whole hierarchy of files (directory tree).
 * Files are saved depending on their valid hash status (if a valid file exists
 * its download is omitted).
 */
public final class DirectoryDownloadTask extends BaseDownloadTask<Intent, Void, Boolean> implements TransferListener {
       
    /**
     * Maps a file element's name property to its remote hash; rebuilt on each doDownload and read
     * both when filtering the selection and in openOutputStream. A missing key yields null, which
     * makes hasValidCopy return false, so that file is downloaded.
     */
    private HashMap<String, String> remoteHashes;
    
    /**
     * Relative path to the file actually created for it, so onFileError can delete exactly that
     * file.
     */
    private HashMap<String, File> savedFiles = new HashMap<String, File>(); 
    
    /**
     * Set at the start of doDownload. openOutputStream and isInsideDownloadDir resolve every path
     * against it, so it must be set before the transfer starts.
     */
    private File downloadDir;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        OnetDiscApplication.showToast(R.string.grp_download_started);
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        // onErrorCode gives S1 its own message; F2 and P1 share one.
        return new String[]{"F2", "P1", "S1"};
    }

    @Override
    protected final void onErrorCode(ApiErrorException e, String errorCode) {
        // The proxy status is refreshed before the failure is shown.
        ProxyService.refresh();
        int messageId = "S1".equals(errorCode) ? R.string.read_s1 : R.string.p1_f2_grp_dwn_nx;
        // Same notification id as the pending state, so the failure replaces it; the progress bar
        // is removed and title and ticker switch to failed.
        notificationBuilder.setContentText(context.getString(messageId)).setProgress(0, 0, false)
                .setContentTitle(context.getString(R.string.download_grp_failed_title))
                .setTicker(context.getString(R.string.download_grp_failed_title));
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    protected final void onError(Throwable e) {
        // Any other error shows the general text; the overload below uses the caller's message id
        // instead.
        notificationBuilder.setContentText(context.getString(R.string.general_ex_txt))
                .setContentTitle(context.getString(R.string.download_grp_failed_title))
                .setTicker(context.getString(R.string.download_grp_failed_title)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    protected final void onError(Throwable e, int messageId) {
        notificationBuilder.setContentText(context.getString(messageId))
                .setContentTitle(context.getString(R.string.download_grp_failed_title))
                .setTicker(context.getString(R.string.download_grp_failed_title)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
    
    @Override
    protected final Boolean doDownload(Intent... intents) throws ApiRuntimeException, 
        XmlSerializationException, RequestDataValidationException, ServerException {
        
        // Only the first intent is read. Its extras carry the destination directory and either a
        // selection or a single path.
        Bundle extras = intents[0].getExtras();
        downloadDir = (File) extras.getSerializable(FileActionsDialog.argDestination);

        // selected remote paths, or the single path when no selection is given
        ArrayList<String> selectedNames = extras.getStringArrayList(FileActionsDialog.argSelectedNames);
        if (selectedNames == null) {
            // Fallback: a one-element list holding argPath.
            selectedNames = new ArrayList<String>(1);
            selectedNames.add(extras.getString(FileActionsDialog.argPath));
        }

        // show pending progress (indeterminate)
        notificationBuilder
            .setContentTitle(context.getString(R.string.download_grp_pending_title))
            .setTicker(context.getString(R.string.download_grp_pending_title))
            .setSmallIcon()
            .setProgress(0, 0, true);
        // Every later update uses the same id, so the final completed or failed state replaces
        // this pending one.
        notificationManager.notify(notificationId, notificationBuilder.build());

        // collect hashes of all remote files in the tree
        MngFileTreeStatus fileTreeStatus = ProxyService.getStatus(false).first;
        remoteHashes = new HashMap<String, String>(selectedNames.size());
        if (fileTreeStatus != null) collectHashes(fileTreeStatus.getElemList(), remoteHashes);
        ArrayList<String> toDownload = new ArrayList<String>();
        
        for (String remotePath : selectedNames) {
            // path relative to the root folder
            int rootSlashIndex = remotePath.indexOf('/', 1);
            String rootRelPath = remotePath.substring(rootSlashIndex + 1);
            File existingFile = new File(downloadDir, rootRelPath);
            // The hash is looked up by the full remote path; a match skips the file and shows its
            // own notification.
            if (FileOpenTask.hasValidCopy(existingFile, remoteHashes.get(remotePath))) {
                showAlreadyDownloaded(remotePath);
            } else {
                toDownload.add(remotePath);
            }
        }

        // When every selection was skipped no transfer starts, but the completed notification
        // below still appears.
        if (!toDownload.isEmpty()) {
            // download using client's callbacks on open/save
            ApiClient client = OnetDiscApplication.apiClient;
            DirectoryDownloadListener listener = new DirectoryDownloadListener(this, toDownload);
            try {
                client.connection.downloadFiles(client.getSession(), toDownload, this, listener);
            } catch (AuthorizationErrorException e) {
                // The authorization failure is handed to the client, and doDownload still goes on
                // to the completed notification and returns true.
                client.handleAuthorizationError(e);
            }
        }
        
        // set up intent to open the directory
        Intent fileIntent = new Intent();
        fileIntent.setAction(Intent.ACTION_VIEW);
        fileIntent.setDataAndType(Uri.fromFile(downloadDir), "*/*");
        Intent chooserIntent = Intent.createChooser(fileIntent, context.getString(R.string.ChooseApp));
        // Using notificationId as request code keeps this PendingIntent apart from the
        // request-code-0 one made in the constructor, since Android reuses a PendingIntent when
        // request code and intent match.
        PendingIntent openIntent = PendingIntent.getActivity(context, notificationId, chooserIntent, 0);

        notificationBuilder
                .setContentText(context.getString(R.string.downloading_dir_grp_complete))
                .setContentTitle(context.getString(R.string.download_grp_completed_title))
                .setContentIntent(openIntent);
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setProgress(0, 0, false).setAutoCancel(true);
        notificationManager.notify(notificationId, notificationBuilder.build());

        return true;
    }

    /**
     * Walks the tree depth-first, visiting an element's children before checking the element
     * itself, and stores only file elements as name to hash. A later element with the same name
     * overwrites an earlier one.
     */
    private static void collectHashes(MngMetaInfElemList inList, Map<String, String> outHashes) {
        for (MngMetaInfElem elem : inList.getElements()) {
            MngMetaInfElemList subList = elem.getChildElementList();
            if (subList != null) {
                collectHashes(subList, outHashes);
            }
            if (elem.isFile()) {
                outHashes.put(elem.getStringProperty("name"), elem.getStringProperty("hash"));
            }
        }
    }
    
    @Override
    public final OutputStream openOutputStream(String relPath, long size) {
        File newFile = new File(downloadDir, relPath);
        // Rejects a relPath that canonicalizes outside downloadDir, for example "../x".
        if (!isInsideDownloadDir(newFile)) {
            showSaveFailure(R.string.cannot_save_file_or_dir, relPath);
            return null;
        }
        // Here the hash key is the relative path behind a fixed root prefix, unlike the full
        // remote path used in doDownload.
        if (FileOpenTask.hasValidCopy(newFile, remoteHashes.get("/Sky Moje Dokumenty/" + relPath))) {
            // valid copy already exists - omit this file
            showAlreadyDownloaded(relPath);
            return null;
        }
        File newFileParent = newFile.getParentFile();
        // mkdirs returns false when the directory already exists, so its result is ignored and
        // isDirectory decides.
        newFileParent.mkdirs();
        if (!newFileParent.isDirectory()) {
            showSaveFailure(R.string.cannot_save_file_or_dir, relPath);
            return null;
        }

        try {
            // newFile is replaced by whatever createFile returns, and that file is the one opened
            // and recorded.
            newFile = org.openintents.filemanager.lists.FileNames.createFile(newFileParent, newFile.getName(), size, true);
            FileOutputStream fos = new FileOutputStream(newFile);
            savedFiles.put(relPath, newFile);
            return fos;

        } catch (org.openintents.filemanager.lists.NoSpaceException e) {
            // Each failure is reported for this file and falls through to return null.
            showSaveFailure(R.string.insufficient_diskspace, relPath);
        } catch (org.openintents.filemanager.lists.CannotCreateFileException e) {
            showSaveFailure(R.string.cannot_save_file_or_dir, relPath);
        } catch (FileNotFoundException e) {
            showSaveFailure(R.string.cannot_save_file_or_dir, relPath);
        }
        return null;
    }

    @Override
    public final void onFileError(String relPath) {
        // The failure is reported first. The partial file is deleted only if openOutputStream
        // recorded it.
        showSaveFailure(R.string.cannot_save_file_or_dir, relPath);
        File destFile = savedFiles.get(relPath);
        if (destFile != null && destFile.exists() && !destFile.delete()) {
            // When the delete fails, an extra notification with a fresh random id says so.
            NotificationCompat.Builder notifErrBuilder = new NotificationCompat.Builder(context);
            notifErrBuilder.setContentText(context.getString(R.string.incomplete_del_fail))
                    .setContentTitle(context.getString(R.string.download_failed_title, relPath))
                    .setAutoCancel(true).setSmallIcon().setContentIntent(contentIntent);
            notificationManager.notify(random.nextInt(), notifErrBuilder.build());
        }
    }

    @Override
    public final void onEmptyFolder() {
        // A fresh random id each time, so this note stands beside the main notification.
        NotificationCompat.Builder notifEmpDirBuild = new NotificationCompat.Builder(context);
        notifEmpDirBuild.setContentText(context.getString(R.string.empty_folder_downloaded))
                .setContentTitle(context.getString(R.string.empty_dir_grp_downloaded_title))
                .setSmallIcon().setContentIntent(contentIntent);
        notificationManager.notify(random.nextInt(), notifEmpDirBuild.build());
    }
    
    /**
     * Compares canonical paths with a trailing separator added to the base. For base
     * "/sdcard/Down", "/sdcard/Down/a.txt" passes but "/sdcard/Downloads/a.txt" does not. The base
     * directory itself also fails, and any IOException counts as outside.
     */
    private boolean isInsideDownloadDir(File file) {
        try {
            String base = downloadDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each message gets a new random id, so several failures stay visible together instead of
     * replacing one another or the main notification.
     */
    private void showSaveFailure(final int userMessageId, final String path) {
        NotificationCompat.Builder notifErrBuilder = new NotificationCompat.Builder(context);
        notifErrBuilder.setContentText(context.getString(userMessageId))
                .setContentTitle(context.getString(R.string.file_save_failed_title, path))
                .setSmallIcon().setContentIntent(contentIntent);
        notificationManager.notify(random.nextInt(), notifErrBuilder.build());
    }
    
    private void showAlreadyDownloaded(final String path) {
        // Only the last segment is shown, e.g. "b.txt" for "/Root/docs/b.txt".
        String shortName = new File(path).getName();
        NotificationCompat.Builder notifSaveIgnBuilder = new NotificationCompat.Builder(context);
        notifSaveIgnBuilder.setContentText(context.getString(R.string.file_already_on_device))
                .setContentTitle(context.getString(R.string.file_save_ignored_title, shortName))
                .setSmallIcon().setContentIntent(contentIntent);
        notificationManager.notify(random.nextInt(), notifSaveIgnBuilder.build());
    }

}
