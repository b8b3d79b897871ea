// Stand-in for the support library's ActivityCompat (obfuscated name a_2), over the framework's runtime permissions.
package android.support.v4.app;

import android.app.Activity;

public class a_2 extends android.support.v4.content.a_2 {
    /** requestPermissions: the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(final Activity activity, final String[] permissions, final int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** shouldShowRequestPermissionRationale */
    public static boolean a(final Activity activity, final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
