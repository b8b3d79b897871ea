package pl.privozo.dysk.android.services;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.upload.UploadItem;

/**
 * The upload queue: files waiting or being sent. Auto upload skips them, and a waiting one can be
 * cancelled.
 */
public final class FileSkipFilter {
    private static final List<UploadItem> queue = new ArrayList<UploadItem>();
    private static UploadItem current;

    private FileSkipFilter() {
    }

    /** True if the path is already queued or uploading. */
    public static synchronized boolean shouldSkip(final String localPath) {
        if (current != null && current.file.getPath().equals(localPath)) {
            return true;
        }
        for (final UploadItem item : queue) {
            if (item.file.getPath().equals(localPath)) {
                return true;
            }
        }
        return false;
    }

    /** Takes a waiting upload of the file out of the queue; null if none waits. */
    public static synchronized UploadItem cancelUpload(final File file) {
        for (final UploadItem item : queue) {
            if (item.file.equals(file)) {
                queue.remove(item);
                item.setRemoved();
                notifyLists(true);
                return item;
            }
        }
        return null;
    }

    /** Tells the file lists that transfer progress changed. */
    public static void setChanged(final boolean changed) {
        if (changed) {
            notifyLists(false);
        }
    }

    /** A changed queue reloads the lists, which show the queued files as pending rows. */
    private static void notifyLists(final boolean queueChanged) {
        OnetDiscApplication.getInstance().broadcast(new Intent(ProxyService.ACTION_UPDATE)
                .putExtra("extra_content_changed", queueChanged).putExtra("extra_upload_progress_changed", true));
    }

    static synchronized void add(final UploadItem item) {
        queue.add(item);
        notifyLists(true);
    }

    /** Moves the next waiting item to current; null when the queue is empty. */
    static synchronized UploadItem next() {
        current = queue.isEmpty() ? null : queue.remove(0);
        return current;
    }

    static synchronized void finish() {
        current = null;
    }

    /** The running upload first, then the waiting ones. */
    static synchronized List<UploadItem> getQueue() {
        final List<UploadItem> items = new ArrayList<UploadItem>(queue.size() + 1);
        if (current != null) {
            items.add(current);
        }
        items.addAll(queue);
        return items;
    }
}
