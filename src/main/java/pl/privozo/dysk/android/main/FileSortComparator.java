package pl.privozo.dysk.android.main;

import java.util.Comparator;

import pl.privozo.dysk.api.FileListItem;

/**
 * Date order: folders first, then by modification time (newest first unless ascending), then by
 * name.
 */
final class FileSortComparator implements Comparator<FileListItem> {
    private final boolean ascending;

    FileSortComparator(final boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final int compare(final FileListItem a, final FileListItem b) {
        if (a.isDirectory != b.isDirectory) {
            return a.isDirectory ? -1 : 1;
        }
        final int byTime = Long.compare(a.timestamp, b.timestamp);
        if (byTime != 0) {
            return ascending ? byTime : -byTime;
        }
        return a.name.compareToIgnoreCase(b.name);
    }
}
