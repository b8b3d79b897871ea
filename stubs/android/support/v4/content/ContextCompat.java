// Stand-in for the support library's ContextCompat: permission check over the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    /** PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(final Context context, final String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
