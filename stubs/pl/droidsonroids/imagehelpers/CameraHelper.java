// Stand-in for the in-house CameraHelper: starts the system camera with a file for the photo and hands the photo back.
package pl.droidsonroids.imagehelpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraHelper {
    /** The request code the fragment's onActivityResult checks. */
    private static final int TAKE_PHOTO = 6;

    private CameraHelper() {
    }

    /**
     * Throws ActivityNotFoundException without a camera app and IllegalStateException when the
     * photo folder can't be made.
     */
    public static void startCamera(final Fragment fragment, final Context context) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("no folder for photos: " + dir);
        }
        final String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File photo = new File(dir, name + ".jpg");
        for (int n = 1; photo.exists(); n++) {
            photo = new File(dir, name + "_" + n + ".jpg");
        }
        ImageCaptureHelper.setPending(context, photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        fragment.startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * The photo of the last startCamera, once, or null when the camera wrote nothing.
     */
    public static File getPhotoFile(final Context context) {
        return ImageCaptureHelper.takePending(context);
    }
}
