package pl.privozo.dysk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.api.TokenStore;
import pl.privozo.dysk.api.auth.AuthToken;

/**
 * Application settings. Global values ("login", "photo_taking", "autoupload_confirmed",
 * "grid_mode_enabled", the server address) live in prefs; the options, the remembered token and
 * the auto upload state live in userPrefs, one file per login.
 */
public final class AppSettings implements TokenStore {
    public final Context context;
    public final SharedPreferences prefs;
    public SharedPreferences userPrefs;
    private final Credentials credentials = new Credentials(this);

    AppSettings(final Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        userPrefs = context.getSharedPreferences(prefsNameFor(getLogin()), Context.MODE_PRIVATE);
    }

    public static String prefsNameFor(final String login) {
        return "account_" + (login == null ? "" : login.toLowerCase(Locale.US));
    }

    /** The last login typed in (prefs "login"). */
    public String getLogin() {
        return prefs.getString("login", "");
    }

    public int getOptionIndex(final SettingOption option) {
        return userPrefs.getInt("option_" + option.name(), option.defaultIndex);
    }

    public void setOptionIndex(final SettingOption option, final int index) {
        userPrefs.edit().putInt("option_" + option.name(), index).apply();
    }

    public void setCameraActive(final boolean active) {
        prefs.edit().putBoolean("photo_taking", active).apply();
    }

    /** The auto upload choice (AUTO_UPLOAD_STREAM), which also governs photos from the camera. */
    public int getUploadPreference() {
        return getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM);
    }

    /**
     * STREAMING index 0 asks before sending over a metered (mobile) network.
     */
    public boolean shouldShowMobileDataWarning() {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return getOptionIndex(SettingOption.STREAMING) == 0 && cm.isActiveNetworkMetered();
    }

    /**
     * Epoch seconds of the first call for this login; media taken before it is not auto-uploaded.
     */
    public String getAutoUploadStartTime() {
        long start = userPrefs.getLong("autoupload_start", -1);
        if (start < 0) {
            start = System.currentTimeMillis() / 1000;
            userPrefs.edit().putLong("autoupload_start", start).apply();
        }
        return String.valueOf(start);
    }

    public String getUploadDirectory() {
        return "/Sky Moje Dokumenty/Telefon";
    }

    public Collection<String> getAutoUploadHistory() {
        return new HashSet<String>(userPrefs.getStringSet("autoupload_history", new HashSet<String>()));
    }

    public synchronized void addToAutoUploadHistory(final String localPath) {
        final Set<String> history = new HashSet<String>(getAutoUploadHistory());
        history.add(localPath);
        userPrefs.edit().putStringSet("autoupload_history", history).apply();
    }

    public Credentials getCredentials() {
        return credentials;
    }

    /* TokenStore: the api client keeps the token of a remembered login here. */

    @Override
    public void save(final AuthToken token) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(token);
            out.close();
            userPrefs.edit().putString("token", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (final IOException e) {
            clear();
        }
    }

    @Override
    public AuthToken load() {
        final String stored = userPrefs.getString("token", null);
        if (stored == null) {
            return null;
        }
        try {
            final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return (AuthToken) in.readObject();
        } catch (final IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void clear() {
        userPrefs.edit().remove("token").apply();
    }
}
