package pl.privozo.dysk.api.exception.validationerror;

/**
 * Malformed (A3) or unknown-type (A2) authorization token.
 */
public class AuthTokenValidationException extends RequestDataValidationException {

    private static final long serialVersionUID = 10000013L;

    public AuthTokenValidationException(String errorCode, String message) {
        super(errorCode, message);
    }
}
