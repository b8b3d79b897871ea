// Stand-in for cwac-wakeful's WakefulIntentService: a partial wake lock is held from the request until the work is done.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock lock;

    public WakefulIntentService(final String name) {
        super(name);
    }

    /**
     * Takes the lock, then starts the service, which releases it when doWakefulWork returns. When
     * the service can't be started the lock is given back at once.
     */
    public static void sendWakefulWork(final Context context, final Class<?> serviceClass) {
        final PowerManager.WakeLock wakeLock = lock(context);
        wakeLock.acquire();
        ComponentName started = null;
        try {
            started = context.startService(new Intent(context, serviceClass));
        } catch (final IllegalStateException | SecurityException e) {
            // not allowed to start from the background: the work waits for the next request
        } finally {
            if (started == null) {
                release();
            }
        }
    }

    /**
     * Runs on the service's worker thread while the lock is held.
     */
    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(final Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            release();
        }
    }

    private static synchronized PowerManager.WakeLock lock(final Context context) {
        if (lock == null) {
            final PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    private static synchronized void release() {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
