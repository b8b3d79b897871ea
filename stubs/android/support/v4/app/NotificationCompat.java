// Stand-in for the support library's NotificationCompat: its Builder hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        /** contentIntent, applied when the notification is built. */
        public PendingIntent d;

        public Builder(final Context context) {
            this.context = context;
            builder = new Notification.Builder(context);
        }

        /** setSmallIcon: the app's icon, or the framework's download icon when the app has none. */
        public Builder a() {
            final int icon = context.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download_done);
            return this;
        }

        /** setAutoCancel(true) */
        public Builder b() {
            builder.setAutoCancel(true);
            return this;
        }

        /** setContentTitle */
        public Builder a(final CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder b(final CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setTicker */
        public Builder c(final CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setProgress(final int max, final int progress, final boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** build */
        public Notification c() {
            builder.setContentIntent(d);
            return builder.build();
        }
    }
}
