// Stand-in for OI File Manager's file helper (obfuscated b): the folder downloads go to by default.
package org.openintents.filemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class b_2 {

    private b_2() {
    }

    /**
     * The shared Download folder, created when missing.
     */
    public static File a(final Context context) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
