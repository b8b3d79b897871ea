package pl.privozo.dysk.api;

import pl.privozo.dysk.api.auth.AuthToken;

/**
 * Keeps the session token between runs when the user asked to be remembered; set by the app.
 */
public interface TokenStore {

    void save(AuthToken token);

    AuthToken load();

    void clear();
}
