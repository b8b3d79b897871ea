package pl.privozo.dysk.android.main;

import java.util.Comparator;
import java.util.Locale;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.play.R;

/**
 * Default list order (folders first, then by name, ignoring case), what a row shows of its
 * element, and the icons of files by extension.
 */
public final class FileHelper implements Comparator<FileListItem> {
    private static final String[] imageExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    @Override
    public final int compare(final FileListItem a, final FileListItem b) {
        if (isDirectory(a) != isDirectory(b)) {
            return isDirectory(a) ? -1 : 1;
        }
        return getName(a).compareToIgnoreCase(getName(b));
    }

    /** A row of a queued upload has no element yet. */
    static boolean isPending(final FileListItem item) {
        return item.elem == null;
    }

    static boolean isDirectory(final FileListItem item) {
        return item.elem != null && item.elem.isDir();
    }

    /** The display name, else the last segment of the path. */
    static String getName(final FileListItem item) {
        final String name = item.elem == null ? null
                : item.elem.getStringProperty(MngMetaInfElem.PROPERTY_DISPLAY_NAME);
        return name != null ? name : item.path.substring(item.path.lastIndexOf('/') + 1);
    }

    static long getLong(final FileListItem item, final String property) {
        final Long value = item.elem == null ? null : item.elem.getLongProperty(property);
        return value == null ? 0 : value;
    }

    static String getHash(final FileListItem item) {
        return item.elem == null ? null : item.elem.getStringProperty(MngMetaInfElem.PROPERTY_HASH);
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
