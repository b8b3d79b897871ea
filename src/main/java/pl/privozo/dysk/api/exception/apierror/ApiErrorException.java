package pl.privozo.dysk.api.exception.apierror;

import pl.privozo.dysk.api.ApiResponseException;
import pl.privozo.dysk.api.data.error.ErrorDetails;

/**
 * Error reply carrying an API error code (e.g. P1, F2, S1) and optional details.
 */
public class ApiErrorException extends ApiResponseException {

    private static final long serialVersionUID = 10000007L;

    private final String errorCode;
    private final ErrorDetails details;

    public ApiErrorException(String errorCode, String message, int httpStatus, ErrorDetails details) {
        super(httpStatus, errorCode + ": " + message);
        this.errorCode = errorCode;
        this.details = details;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorDetails getDetails() {
        return details;
    }
}
