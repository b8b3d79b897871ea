// Stand-in for the support library's AlertDialog: its Builder hands on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(final Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(final CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * Gives the framework dialog, whereas the library's create returns its own AlertDialog
         * class.
         */
        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
