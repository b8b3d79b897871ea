package pl.privozo.dysk.api;

import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.auth.OnetAuthProvider;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

/**
 * The current session: the token requests are authorized with.
 */
public final class ApiSession {

    private final OnetAuthProvider authProvider;
    private volatile AuthToken token;

    ApiSession(OnetAuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public AuthToken getToken() {
        return token;
    }

    /**
     * @return the Authorization header value, or null without a session
     */
    public String getAuthorizationHeader() {
        AuthToken current = token;
        return current == null ? null : current.getAuthorization();
    }

    public boolean isAuthenticated() {
        return token != null;
    }

    /**
     * Installs the token if it is well formed; the server checks it on the next request.
     */
    public boolean authenticate(AuthToken newToken) {
        try {
            authProvider.validateToken(newToken);
        } catch (AuthTokenValidationException e) {
            return false;
        }
        token = newToken;
        return true;
    }

    /**
     * @return the current token, after checking its form
     */
    AuthToken validToken() throws AuthTokenValidationException {
        AuthToken current = token;
        authProvider.validateToken(current);
        return current;
    }

    void invalidate() {
        token = null;
    }
}
