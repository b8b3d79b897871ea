// Stand-in for the support library's ContextCompat (obfuscated name a_2): permission check over the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class a_2 {
    /** checkSelfPermission: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(final Context context, final String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
