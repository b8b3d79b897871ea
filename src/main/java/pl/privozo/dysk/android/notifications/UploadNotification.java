package pl.privozo.dysk.android.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.bs;

import java.util.concurrent.atomic.AtomicInteger;

import pl.privozo.dysk.android.OnetDiscApplication;

/**
 * One upload notification: a builder and its own id.
 */
public final class UploadNotification {
    public static final Context context = OnetDiscApplication.getInstance();
    public static final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private static final AtomicInteger lastId = new AtomicInteger(0x5550000);

    public final bs builder = new bs(context).a();
    public final int notificationId = lastId.incrementAndGet();
}
