/*
 * Turns byte counts from a single-file transfer into percentage updates on the owning task's
 * notification and mirrors them into the inherited progress fields. After a failure it deletes the
 * partly written file. If that delete fails, it posts a separate notification.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.NotificationCompat;

import java.io.File;

import pl.privozo.dysk.android.services.FileSkipFilter;
import pl.privozo.dysk.play.R;

/**
 * To update notification progress for single file download ongoing.
 */
final class SingleFileDownloadListener extends TransferProgressListener {   
    
    /**
     * Running sum of onProgress deltas, used as the numerator of the percentage.
     */
    private long bytesDone;
    /**
     * Total from onStart; zero or less means no percentage is computed.
     */
    private long totalBytes;
    final SingleFileDownloadTask owner;
    /**
     * Destination file that onFailure deletes.
     */
    private File file;
    
    public SingleFileDownloadListener(SingleFileDownloadTask task, File file, String path) {
        super(path);
        owner = task;
        this.file = file;
    }

    @Override
    public final void onStart(long total) {
        this.progress.total = total;
        FileSkipFilter.setChanged(true);
        this.totalBytes = total;
        // With a known size the bar switches from indeterminate to 0 of 100.
        if (total > 0) {
            owner.notificationBuilder.setProgress(100, 0, false)
                    .setTicker(owner.context.getString(R.string.download_pending_title, owner.fileName));
            owner.notificationManager.notify(owner.notificationId, owner.notificationBuilder.build());
        } // else ignore - we already have indeterminate progress
    }

    @Override
    public final void onProgress(long deltaCount) {
        bytesDone += deltaCount;
        progress.done = bytesDone;
        FileSkipFilter.setChanged(true);
        if (totalBytes > 0) {
            // Multiplied as a long before the int cast: 512 of 2048 bytes gives 51200 / 2048 = 25.
            owner.notificationBuilder.setProgress(100, (int) (bytesDone * 100 / totalBytes), false);
        }
        // Posted on every delta, even when the bar itself is not changed.
        owner.notificationManager.notify(owner.notificationId, owner.notificationBuilder.build());
    }

    @Override
    public final void onComplete() {
        // The bar goes back to indeterminate; SingleFileDownloadTask posts the final completed
        // state after downloadFile returns.
        owner.notificationBuilder
                .setProgress(0, 0, true)
                .setTicker(owner.context.getString(R.string.download_completed_title, owner.fileName));
        owner.notificationManager.notify(owner.notificationId, owner.notificationBuilder.build());
        finish();
    }

    @Override
    public final void onCancel() {
        finish();
    }

    @Override
    public final void onFailure() {
        finish();
        if (file.exists() && !file.delete()) {
            // show alert - cannot delete deformed file
            NotificationCompat.Builder notifErrBuilder = new NotificationCompat.Builder(owner.context);
            // Builder setters return the same builder, so configuredBuilder and notifErrBuilder
            // are one object, and the settings below reach the notification built from it.
            NotificationCompat.Builder configuredBuilder = notifErrBuilder
                    .setContentText(owner.context.getString(R.string.incomplete_del_fail))
                    .setContentTitle(owner.context.getString(R.string.download_failed_title, owner.fileName))
                    .setTicker(owner.context.getString(R.string.download_failed_title, owner.fileName))
                    .setAutoCancel(true).setSmallIcon();
            configuredBuilder.setContentIntent(owner.contentIntent);
            configuredBuilder.setProgress(0, 0, false);
            // A random id, so this message stays separate from the task's own notification.
            owner.notificationManager.notify(BaseDownloadTask.random.nextInt(), notifErrBuilder.build());
        }
    }

}
