package pl.privozo.dysk.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import pl.privozo.dysk.android.autoupload.AutoUploadService;

/**
 * Started once per process by the first foreground screen: tries an auto upload every minute
 * (AutoUploadService.triggerIfDue limits it to one run until the app is in the foreground again).
 */
public final class TimestampService extends Service {
    private static final long PERIOD_MS = 60000L;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AutoUploadService.triggerIfDue();
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(tick);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
