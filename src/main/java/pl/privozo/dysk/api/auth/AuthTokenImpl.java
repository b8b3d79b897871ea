/*
 * Immutable token holding an account name and a realm. The realm is exposed only through the
 * Authorization value; equality and hashing use both fields.
 */
package pl.privozo.dysk.api.auth;

/**
 * Token made of the account name and the realm (the session key the server issued).
 */
public final class AuthTokenImpl implements AuthToken {

    private static final long serialVersionUID = 10000020L;

    private final String userAcctName;
    private final String realm;

    public AuthTokenImpl(String userAcctName, String realm) {
        this.userAcctName = userAcctName;
        this.realm = realm;
    }

    @Override
    public String getUserAcctName() {
        return userAcctName;
    }

    @Override
    public String getAuthorization() {
        // The realm follows the fixed scheme word and a single space.
        return "ONET " + realm;
    }

    @Override
    public boolean equals(Object o) {
        // Only another AuthTokenImpl can be equal; other AuthToken implementations never are.
        if (!(o instanceof AuthTokenImpl)) {
            return false;
        }
        AuthTokenImpl t = (AuthTokenImpl) o;
        return (userAcctName == null ? t.userAcctName == null : userAcctName.equals(t.userAcctName))
            && (realm == null ? t.realm == null : realm.equals(t.realm));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null field hashes to 0, and the result is 31 * name hash +
        // realm hash.
        return 31 * (userAcctName == null ? 0 : userAcctName.hashCode())
            + (realm == null ? 0 : realm.hashCode());
    }
}
