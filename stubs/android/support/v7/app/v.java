// Stand-in for the support library's AlertDialog.Builder (obfuscated name v), over android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class v {
    private final AlertDialog.Builder builder;

    public v(final Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** setMessage */
    public v a(final CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** setPositiveButton */
    public v a(final CharSequence text, final DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** create */
    public AlertDialog a() {
        return builder.create();
    }
}
