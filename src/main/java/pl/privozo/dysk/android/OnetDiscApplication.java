package pl.privozo.dysk.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.belmenix.cmg.ReRegisterReceiver;
import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;

import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.ApiClient;
import pl.privozo.dysk.api.ApiConfig;
import pl.privozo.dysk.api.ApiErrorCodes;
import pl.privozo.dysk.play.R;

/**
 * The application: holds the api client, the settings and the in-process broadcasts.
 */
public class OnetDiscApplication extends Application {
    private static OnetDiscApplication instance;
    /** The one client of the drive server; its session is restored from the remembered token. */
    public static ApiClient apiClient;
    public AppSettings settings;
    public DeviceInfo deviceInfo;
    /** The same object as settings.getCredentials(). */
    public Credentials credentials;
    private final List<BroadcastReceiver> localReceivers = new CopyOnWriteArrayList<BroadcastReceiver>();
    private Handler mainHandler;

    public static OnetDiscApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        settings = new AppSettings(this);
        deviceInfo = new DeviceInfo(this);
        credentials = settings.getCredentials();
        // The drive server's address is a setting ("server_url"), by default the string resource.
        final String serverUrl = settings.prefs.getString("server_url", getString(R.string.server_url));
        apiClient = new ApiClient(new ApiConfig(serverUrl, "Dysk/Android", 30000));
        apiClient.setTokenStore(settings);
        // A remembered token logs in at once: the login screen then goes straight on.
        BrowserUtils.refreshState();
        if (apiClient.isAuthenticated()) {
            apiClient.setStatus(ApiErrorCodes.SUCCESS);
        }
        // The push SDK: its config (the server's address is the "cmg_server_url" setting, by default
        // the string resource; no msisdn, so the SDK goes by the IMSI), its notification icons, and
        // the registration renewed at each start as after a boot.
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // sent without a version
        }
        GcmPrefs.setCmgConfig(this, new CmgConfig(settings.prefs.getString("cmg_server_url", getString(R.string.cmg_server_url)),
                getString(R.string.cmg_sender_id), getString(R.string.cmg_app_id), version, null));
        getSharedPreferences("notif_res", MODE_PRIVATE).edit().putInt("notif_res_small", android.R.drawable.stat_notify_chat)
                .putInt("notif_res_large", android.R.drawable.sym_def_app_icon).commit();
        new ReRegisterReceiver().onReceive(this, new Intent());
    }

    /**
     * Shows getString(resId, args) as a toast. Safe from any thread: the toast is posted to the
     * main looper.
     */
    public static void showToast(final int resId, final Object... args) {
        final OnetDiscApplication app = instance;
        final String text = app.getString(resId, args);
        app.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the prefix text followed by the suffix text.
     */
    public static void showMessageWithSuffix(final int prefixRes, final int suffixRes) {
        final OnetDiscApplication app = instance;
        final String text = app.getString(prefixRes) + " " + app.getString(suffixRes);
        app.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Registers a receiver for broadcast(Intent), e.g. ProxyService.ACTION_UPDATE.
     */
    public void registerLocalReceiver(final BroadcastReceiver receiver) {
        localReceivers.add(receiver);
    }

    public void unregisterLocalReceiver(final BroadcastReceiver receiver) {
        localReceivers.remove(receiver);
    }

    /**
     * Delivers the intent to the local receivers on the main thread.
     */
    public void broadcast(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final BroadcastReceiver receiver : localReceivers) {
                    receiver.onReceive(OnetDiscApplication.this, intent);
                }
            }
        });
    }

    /**
     * Removes from local the paths already in the auto upload history.
     */
    public void removeAlreadyUploaded(final Collection<String> history, final List<String> local) {
        local.removeAll(history);
    }
}
