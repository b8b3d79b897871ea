package pl.privozo.dysk.android.main.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Progress listener of a download started by the app. While it runs, its remote paths are kept
 * in a registry with the shared byte counts, so the file list can show the progress of each row.
 */
public abstract class TransferProgressListener implements pl.privozo.dysk.api.transfer.TransferProgressListener {

    /** Byte counts of one transfer; total is -1 while unknown. */
    public static final class Progress {
        public volatile long total = -1;
        public volatile long done;
    }

    private static final Map<String, Progress> inProgress = new ConcurrentHashMap<>();

    protected final Progress progress = new Progress();
    private final List<String> paths;

    public TransferProgressListener(final String path) {
        this(new ArrayList<>(Collections.singletonList(path)));
    }

    public TransferProgressListener(final ArrayList<String> paths) {
        this.paths = paths;
        for (String path : paths) {
            inProgress.put(path, progress);
        }
    }

    /** The progress of a running download of the path, or null. */
    public static Progress getProgress(final String path) {
        return inProgress.get(path);
    }

    /** Ends the transfer of the first (single) path. */
    protected final void finish() {
        inProgress.remove(paths.get(0), progress);
    }

    /** Ends the transfer of every path. */
    protected final void finishAll() {
        for (String path : paths) {
            inProgress.remove(path, progress);
        }
    }
}
