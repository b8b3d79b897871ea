package pl.privozo.dysk.api.auth;

import java.io.Serializable;

/**
 * Session token of a logged-in user.
 */
public interface AuthToken extends Serializable {

    String getUserAcctName();

    /**
     * Value of the Authorization header, "ONET &lt;realm&gt;".
     */
    String getAuthorization();
}
