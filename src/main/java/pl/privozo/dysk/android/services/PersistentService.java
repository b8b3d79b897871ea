/*
 * One observer is registered in onCreate on both external media collections, descendant URIs
 * included (the true flag). onDestroy unregisters that same instance, which ends both
 * registrations at once.
 */
package pl.privozo.dysk.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import pl.privozo.dysk.android.autoupload.MediaChangeObserver;

/**
 * Runs while auto upload is on: watches the media store, and each change tries an auto upload.
 */
public final class PersistentService extends Service {
    private MediaChangeObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new MediaChangeObserver(new Handler());
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Sticky: if the process is killed, the system recreates the service and onCreate
        // registers the observer again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
