/*
 * Tracks whether a multi-file transfer reports a known total. On completion, if the total was
 * unknown, it switches the owning task's notification to an indeterminate bar with a completed
 * ticker. Byte progress is ignored, and completion, cancel and failure each end with finishAll.
 */
package pl.privozo.dysk.android.main.download;

import java.util.ArrayList;

import pl.privozo.dysk.play.R;

/**
 * To maintain notification progress for directory (multi-file) download.
 */
final class DirectoryDownloadListener extends TransferProgressListener {

    /**
     * Set by onStart: true only for a negative total such as -1, while 0 or any positive total
     * leaves it false.
     */
    private boolean indeterminate;

    /**
     * The task whose builder, manager and notification id this listener updates.
     */
    final DirectoryDownloadTask owner;

    protected DirectoryDownloadListener(DirectoryDownloadTask owner, ArrayList<String> relPaths) {
        super(relPaths);
        this.owner = owner;
    }

    @Override
    public final void onStart(long total) {
        indeterminate = (total < 0);
    }

    @Override
    public final void onProgress(long deltaCount) {
        // nop
    }

    @Override
    public final void onComplete() {
        // Only an unknown-size transfer updates the notification here; every transfer ends.
        if (indeterminate) {
            owner.notificationBuilder.setProgress(0, 0, true)
                    .setTicker(owner.context.getString(R.string.download_grp_completed_title));
            owner.notificationManager.notify(owner.notificationId, owner.notificationBuilder.build());
        }
        finishAll();
    }

    @Override
    public final void onCancel() {
        finishAll();
    }

    @Override
    public final void onFailure() {
        finishAll();
    }

}
