package pl.privozo.dysk.api.exception.apierror.authorization;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * The session or the credentials were refused (HTTP 401 or codes A*).
 */
public class AuthorizationErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000010L;

    public AuthorizationErrorException(String errorCode, String message, int httpStatus) {
        super(errorCode, message, httpStatus, null);
    }
}
