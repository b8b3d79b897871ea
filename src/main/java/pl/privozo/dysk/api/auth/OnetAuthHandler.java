/*
 * Builds authorization strings and token objects for a user account and realm, and checks a token
 * by its account name and the string returned by its getAuthorization. Each failed check throws
 * AuthTokenValidationException: code A3 for a malformed token and A2 for an unknown scheme.
 */
package pl.privozo.dysk.api.auth;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

/**
 * Default handler and token validator.
 */
public final class OnetAuthHandler implements OnetAuthProvider {

    @Override
    public final String buildAuthorization(String userAcctName, String realm) {
        // For account "bob" and realm "r1" this gives "ONETLOGIN bob:r1".
        return String.format("%s %s:%s", "ONETLOGIN", userAcctName, realm);
    }

    @Override
    public final AuthToken createToken(String userAcctName, String realm) {
        return new AuthTokenImpl(userAcctName, realm);
    }

    @Override
    public final void validateToken(AuthToken token) throws AuthTokenValidationException {
        if (token == null) {
            throw new AuthTokenValidationException("A3",
                    "Authorization token may not be null");
        }

        if (Strings.isEmpty(token.getUserAcctName())) {
            throw new AuthTokenValidationException("A3",
                    "Malformed user account name");
        }

        // Space and colon are both delimiters, and runs of them never produce empty tokens, so
        // "ONET  :abc" yields exactly "ONET" and "abc".
        StringTokenizer tokenizer = new StringTokenizer(token.getAuthorization(), " :");

        // Any other count, including zero for an empty string, is rejected before nextToken is
        // called.
        if (tokenizer.countTokens() != 2) {
            throw new AuthTokenValidationException("A3",
                    "Malformed authorization token");
        }

        String authType = tokenizer.nextToken();

        if (authType.equals("ONET")) {
            String realm = tokenizer.nextToken();

            // The second token must be exactly 64 characters, each a digit or lowercase ASCII
            // letter; uppercase letters or a 63-character value fail.
            if (realm == null || realm.length() == 0 || !Pattern
                .compile("[0-9a-z]{64}")
                .matcher(realm).matches()) {
                throw new AuthTokenValidationException("A3",
                        "Malformed authorization token");
            }
        } else {
            // Any first token other than "ONET" ends up here, even when the rest is well formed.
            throw new AuthTokenValidationException("A2",
                    "Unknown authorization method");
        }
    }
}
