// Stand-in for the support library's NotificationCompat: its Builder hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        /** Applied when the notification is built. */
        private PendingIntent contentIntent;

        public Builder(final Context context) {
            this.context = context;
            builder = new Notification.Builder(context);
        }

        /** The calls name no icon: the app's icon, or the framework's download icon when the app has none. */
        public Builder setSmallIcon() {
            final int icon = context.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download_done);
            return this;
        }

        public Builder setAutoCancel(final boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(final CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(final CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(final CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setContentIntent(final PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setProgress(final int max, final int progress, final boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification build() {
            builder.setContentIntent(contentIntent);
            return builder.build();
        }
    }
}
