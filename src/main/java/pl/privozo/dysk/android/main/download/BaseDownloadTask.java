/*
 * Gives each download task a notification builder that opens MainActivity when tapped, a
 * per-instance notification id and a partial wake lock, all set up at construction. Subclasses put
 * their transfer in doDownload. The final doRequest holds the wake lock around that call and
 * releases it on return or exception, so the CPU is kept awake only while a download runs.
 * Listeners in the package reach into the protected fields to update the same notification.
 */
package pl.privozo.dysk.android.main.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.Random;

import pl.privozo.dysk.android.AppSettings;
import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.api.ServerException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * Common base for file download from server.
 * Manages notifications using the notification manager.
 */
abstract class BaseDownloadTask<Params, Progress, Result> 
		extends AsyncApiTask<Params, Progress, Result> {
	
	protected static final String TAG = BaseDownloadTask.class.getName();
	
	protected static final Random random = new Random();
	
	/**
	 * Drawn once per instance from the shared Random. Every update of this task's main
	 * notification reuses it, while one-off messages elsewhere draw fresh ids.
	 */
	protected final int notificationId = random.nextInt();
	
	protected OnetDiscApplication context = OnetDiscApplication.getInstance();
	
	/**
	 * Field initializers run in declaration order, so context must be assigned above this line
	 * before the system service lookup can use it.
	 */
	protected NotificationManager notificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	
	protected AppSettings settings = context.settings;
	
	protected NotificationCompat.Builder notificationBuilder;
	
	protected PendingIntent contentIntent;
	
	private PowerManager.WakeLock wakeLock;
	
	BaseDownloadTask() {
		notificationBuilder = new NotificationCompat.Builder(context);
		
		Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and no flags. The builder uses this as its tap action until a subclass
        // replaces contentIntent.
        contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon();
        
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is only created here, not held; doRequest decides when it is acquired.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BaseDownloadTask.class.getName());
	}
	
	protected abstract Result doDownload(Params... params) throws IOException, XmlSerializationException, 
		RequestDataValidationException, ServerException;
	
	@Override
	protected final Result doRequest(Params... params) throws IOException, XmlSerializationException, 
        RequestDataValidationException, ServerException {
		
		// acquire sits before the try, so the release in finally runs only once the lock was
		// actually taken.
		wakeLock.acquire();
		try {        	
			return doDownload(params);
			
		} finally {
			wakeLock.release();
		}
	}
	
}
