// Stand-in for the in-house ImageCaptureHelper: remembers the file a camera shot goes to, across process death.
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The pending capture is kept in preferences. This process's own capture is left to the
 * fragment's result; only one started before the process died is handed out here.
 */
public final class ImageCaptureHelper {
    private static final String PREFS = "pl.droidsonroids.imagehelpers";
    private static final String KEY_PENDING = "pending_capture";
    /** Path of the capture this process started, if any. */
    private static String startedHere;

    private ImageCaptureHelper() {
    }

    /**
     * A photo whose camera was started before the process died, once; null otherwise.
     */
    public static File getCapturedImageFile(final Context context) {
        final String path = prefs(context).getString(KEY_PENDING, null);
        if (path == null || path.equals(startedHere)) {
            return null;
        }
        return takePending(context);
    }

    static void setPending(final Context context, final File file) {
        startedHere = file.getPath();
        prefs(context).edit().putString(KEY_PENDING, startedHere).commit();
    }

    /**
     * Forgets the pending capture and returns its file when the camera wrote to it; an empty file
     * is deleted.
     */
    static File takePending(final Context context) {
        final String path = prefs(context).getString(KEY_PENDING, null);
        prefs(context).edit().remove(KEY_PENDING).commit();
        startedHere = null;
        if (path == null) {
            return null;
        }
        final File file = new File(path);
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        file.delete();
        return null;
    }

    private static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
