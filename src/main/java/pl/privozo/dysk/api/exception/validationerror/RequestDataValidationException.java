package pl.privozo.dysk.api.exception.validationerror;

import pl.privozo.dysk.api.exception.ApiException;

/**
 * Request data refused on the client side, before anything is sent.
 */
public class RequestDataValidationException extends ApiException {

    private static final long serialVersionUID = 10000012L;

    private final String errorCode;

    public RequestDataValidationException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
