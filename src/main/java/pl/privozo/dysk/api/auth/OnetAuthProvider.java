package pl.privozo.dysk.api.auth;

import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

/**
 * Builds login authorization, creates and validates session tokens.
 */
public interface OnetAuthProvider {

    String buildAuthorization(String userAcctName, String realm);

    AuthToken createToken(String userAcctName, String realm);

    void validateToken(AuthToken token) throws AuthTokenValidationException;
}
