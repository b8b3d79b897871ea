/*
 * Orders list items for the date sort. Folders come before files in either direction, and equal
 * times fall back to the case-insensitive name.
 */
package pl.privozo.dysk.android.main;

import java.util.Comparator;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;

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
        if (FileHelper.isDirectory(a) != FileHelper.isDirectory(b)) {
            return FileHelper.isDirectory(a) ? -1 : 1;
        }
        // A missing timestamp counts as 0, the oldest. With a at 200 and b at 100, byTime is 1, so
        // descending returns -1 and a comes first.
        final int byTime = Long.compare(FileHelper.getLong(a, MngMetaInfElem.PROPERTY_TIMESTAMP),
                FileHelper.getLong(b, MngMetaInfElem.PROPERTY_TIMESTAMP));
        if (byTime != 0) {
            return ascending ? byTime : -byTime;
        }
        return FileHelper.getName(a).compareToIgnoreCase(FileHelper.getName(b));
    }
}
