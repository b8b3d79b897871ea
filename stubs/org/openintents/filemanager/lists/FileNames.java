// Stand-in for OI File Manager's file-name helper: safe names, free-space check, target file creation.
package org.openintents.filemanager.lists;

import java.io.File;
import java.io.IOException;

public final class FileNames {
    /** Characters a file name on the drive can't hold. */
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    private FileNames() {
    }

    /**
     * The name with each character a drive name can't hold (control characters and
     * \ / : * ? " < > |) replaced by '_'.
     */
    public static String safeName(final String name) {
        final StringBuilder safe = new StringBuilder(name);
        for (int i = 0; i < safe.length(); i++) {
            final char c = safe.charAt(i);
            if (c < 0x20 || c == 0x7f || ILLEGAL_CHARS.indexOf(c) >= 0) {
                safe.setCharAt(i, '_');
            }
        }
        return safe.toString();
    }

    /**
     * Creates the file for size bytes in dir. With unique set, an existing file keeps its name and
     * the new one gets a free "name (n).ext" instead.
     */
    public static File createFile(final File dir, final String name, final long size, final boolean unique)
            throws NoSpaceException, CannotCreateFileException {
        if (dir.getUsableSpace() < size) {
            throw new NoSpaceException(dir + ": " + dir.getUsableSpace() + " < " + size);
        }
        final File file = unique ? uniqueFile(dir, name) : new File(dir, name);
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw new CannotCreateFileException(file.getPath());
            }
        } catch (final IOException | SecurityException ex) {
            throw new CannotCreateFileException(file + ": " + ex.getMessage());
        }
        if (!file.isFile() || !file.canWrite()) {
            throw new CannotCreateFileException(file.getPath());
        }
        return file;
    }

    /**
     * The first of name, "name (1).ext", "name (2).ext"... that does not exist in dir.
     */
    public static File uniqueFile(final File dir, final String name) {
        File file = new File(dir, name);
        final int dot = name.lastIndexOf('.');
        final String base = dot > 0 ? name.substring(0, dot) : name;
        final String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }
}
