package pl.privozo.dysk.android.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import pl.privozo.dysk.android.OnetDiscApplication;

/**
 * One upload notification: a builder (with the small icon set) and its own id. Each one takes the
 * running application's context and notification manager.
 */
public final class UploadNotification {
    public static Context context;
    public static NotificationManager notificationManager;
    private static final AtomicInteger lastId = new AtomicInteger(0x5550000);

    public final NotificationCompat.Builder builder;
    public final int notificationId = lastId.incrementAndGet();

    public UploadNotification() {
        context = OnetDiscApplication.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context).setSmallIcon();
    }
}
