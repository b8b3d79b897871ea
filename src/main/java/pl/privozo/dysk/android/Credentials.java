package pl.privozo.dysk.android;

import pl.privozo.dysk.api.auth.AuthToken;

/**
 * The remembered session token of the last login. It reads the settings each time; the token is
 * null when none was remembered.
 */
public final class Credentials {
    private final AppSettings settings;

    Credentials(final AppSettings settings) {
        this.settings = settings;
    }

    public AuthToken getToken() {
        return settings.load();
    }
}
