package pl.privozo.dysk.android.main;

import java.util.Comparator;
import java.util.Locale;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.play.R;

/**
 * Default list order (folders first, then by name, ignoring case) and the icons of files by
 * extension.
 */
public final class FileHelper implements Comparator<FileListItem> {
    private static final String[] imageExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    @Override
    public final int compare(final FileListItem a, final FileListItem b) {
        if (a.isDirectory != b.isDirectory) {
            return a.isDirectory ? -1 : 1;
        }
        return a.name.compareToIgnoreCase(b.name);
    }

    /** True for names with a picture extension, shown in the gallery. */
    static boolean isImage(final String name) {
        final String lower = name.toLowerCase(Locale.US);
        for (String extension : imageExtensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** The icon of a file with this name. */
    static int getIconRes(final String name) {
        return isImage(name) ? R.drawable.bitmapa_selector : R.drawable.ic_list_file;
    }
}
