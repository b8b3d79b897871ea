package pl.privozo.dysk.android.upload;

import java.io.File;

/**
 * One file waiting for or in upload.
 */
public final class UploadItem {
    public final File file;
    /** The remote folder. */
    public final String remoteDir;
    /** Added to the auto upload history once sent. */
    public final boolean autoUpload;
    private volatile boolean removed;

    public UploadItem(final File file, final String remoteDir, final boolean autoUpload) {
        this.file = file;
        this.remoteDir = remoteDir;
        this.autoUpload = autoUpload;
    }

    /** True once the item was taken out of the queue before its upload started. */
    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }
}
