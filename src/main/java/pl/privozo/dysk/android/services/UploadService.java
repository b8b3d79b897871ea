/*
 * Each enqueue call adds one UploadItem to the FileSkipFilter queue and posts one task to a
 * single-thread worker. The task takes whatever FileSkipFilter.next returns, so tasks and items
 * pair up by count, not by identity. send shows a notification and calls put. When the default
 * folder is missing (P1), send creates it and retries once. put streams the file through
 * ApiClient.uploadFile and turns its progress into a percentage. After each attempt, failed or
 * not, the queue is told the item finished and ProxyService refreshes its cache.
 */
package pl.privozo.dysk.android.services;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.notifications.UploadNotification;
import pl.privozo.dysk.android.upload.UploadItem;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.transfer.TransferProgressListener;
import pl.privozo.dysk.play.R;

/**
 * Queues files for upload (FileSkipFilter holds the queue) and sends them one by one off the main
 * thread, showing a notification per file and refreshing the cache afterwards.
 */
public final class UploadService {
    /**
     * One thread, so uploads run strictly one at a time, in the order they were queued.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private UploadService() {
    }

    /**
     * Queues one file; a null folder means the default upload folder. cameraPhoto marks a photo
     * taken with the app's camera.
     */
    public static void uploadFile(final File file, final String remoteDir, final boolean cameraPhoto) {
        // A null folder is resolved here, at queue time, to the upload folder the settings hold at
        // that moment.
        enqueue(file, remoteDir == null ? OnetDiscApplication.getInstance().settings.getUploadDirectory() : remoteDir, false);
    }

    /**
     * Auto upload: queues the paths and adds each one sent to the auto upload history.
     */
    public static void uploadFiles(final ArrayList<String> paths, final String remoteDir) {
        for (final String path : paths) {
            enqueue(new File(path), remoteDir, true);
        }
    }

    /**
     * Queues the paths under "selected_files".
     */
    public static void uploadFiles(final Bundle data, final String remoteDir) {
        final ArrayList<String> paths = data.getStringArrayList("selected_files");
        if (paths != null) {
            for (final String path : paths) {
                enqueue(new File(path), remoteDir, false);
            }
        }
    }

    private static void enqueue(final File file, final String remoteDir, final boolean autoUpload) {
        // The item is queued before its task is posted; if next() returns null when the task runs,
        // the task does nothing.
        FileSkipFilter.add(new UploadItem(file, remoteDir, autoUpload));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final UploadItem item = FileSkipFilter.next();
                if (item != null) {
                    // send catches every Exception, so finish and refresh run after a failed
                    // upload too.
                    send(item);
                    FileSkipFilter.finish();
                    ProxyService.refresh();
                }
            }
        });
    }

    private static void send(final UploadItem item) {
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        final UploadNotification notification = new UploadNotification();
        final String name = item.file.getName();
        // Shown before the transfer starts; the same notification id is reused for progress,
        // removed on success and rewritten on failure.
        notification.builder.setContentTitle(name).setContentText(app.getString(R.string.upload)).setTicker(name);
        UploadNotification.notificationManager.notify(notification.notificationId, notification.builder.build());
        try {
            try {
                put(item, notification);
            } catch (final ApiErrorException e) {
                // The default upload folder is made when it is missing, then the file sent again.
                if (!"P1".equals(e.getErrorCode()) || !item.remoteDir.equals(app.settings.getUploadDirectory())) {
                    throw e;
                }
                OnetDiscApplication.apiClient.createDirs(Collections.singletonList(item.remoteDir));
                put(item, notification);
            }
            // The history entry is written only after the server accepted the file, so a failed
            // auto upload is not recorded as sent.
            UploadNotification.notificationManager.cancel(notification.notificationId);
            if (item.autoUpload) {
                app.settings.addToAutoUploadHistory(item.file.getPath());
            }
        } catch (final Exception e) {
            // Only an authorization error gets further handling there (logout on the main thread);
            // every error also rewrites the notification below.
            ProxyService.onFailure(e);
            // S1 gets its own message; every other failure, network errors included, gets the
            // general one.
            final boolean readOnly = e instanceof ApiErrorException && "S1".equals(((ApiErrorException) e).getErrorCode());
            notification.builder.setContentTitle(app.getString(R.string.upload_file_failed_title, name))
                    .setContentText(app.getString(readOnly ? R.string.write_s1 : R.string.general_ex_txt))
                    .setTicker(app.getString(R.string.upload_file_failed_title, name));
            UploadNotification.notificationManager.notify(notification.notificationId, notification.builder.build());
        }
    }

    /** Sends the file, showing its progress in the notification. */
    private static void put(final UploadItem item, final UploadNotification notification) throws Exception {
        // Closed in the finally below whether the upload returns or throws.
        final InputStream in = new FileInputStream(item.file);
        try {
            // The length sent is the file size at this moment; ApiClient fixes the request body to
            // exactly that many bytes.
            OnetDiscApplication.apiClient.uploadFile(item.remoteDir, item.file.getName(), in, item.file.length(), new TransferProgressListener() {
                private long total;
                private long done;

                @Override
                public void onStart(final long total) {
                    this.total = total;
                }

                @Override
                public void onProgress(final long delta) {
                    done += delta;
                    // Example: 3 MB done of 12 MB total gives 25. An empty file (total 0) shows 0
                    // instead of dividing by zero. done * 100 is long arithmetic, so large files
                    // do not overflow before the division.
                    notification.builder.setProgress(100, total > 0 ? (int) (done * 100 / total) : 0, false);
                    UploadNotification.notificationManager.notify(notification.notificationId, notification.builder.build());
                    FileSkipFilter.setChanged(true);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailure() {
                }
            });
        } finally {
            in.close();
        }
    }
}
