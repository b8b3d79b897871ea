package pl.privozo.dysk.android;

import pl.privozo.dysk.api.auth.AuthToken;

/**
 * The saved login and session token. It reads the settings each time, so it reflects the last
 * login; the token is null when none was remembered.
 */
public final class Credentials {
    private final AppSettings settings;

    Credentials(final AppSettings settings) {
        this.settings = settings;
    }

    public String getLogin() {
        return settings.getLogin();
    }

    public AuthToken getToken() {
        return settings.load();
    }
}
