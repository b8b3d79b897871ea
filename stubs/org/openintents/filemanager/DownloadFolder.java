// Stand-in for OI File Manager's file helper: the folder downloads go to by default.
package org.openintents.filemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class DownloadFolder {

    private DownloadFolder() {
    }

    /**
     * The shared Download folder, created when missing.
     */
    public static File get(final Context context) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
