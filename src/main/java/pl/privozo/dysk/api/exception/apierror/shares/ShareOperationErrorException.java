package pl.privozo.dysk.api.exception.apierror.shares;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * Error reply to a folder share change.
 */
public class ShareOperationErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000009L;

    public ShareOperationErrorException(String errorCode, String message, int httpStatus) {
        super(errorCode, message, httpStatus, null);
    }
}
