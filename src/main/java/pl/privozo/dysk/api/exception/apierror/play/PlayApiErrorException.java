package pl.privozo.dysk.api.exception.apierror.play;

import pl.privozo.dysk.api.data.error.PlayApiErrorDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * Mobile activation error (codes PLAY*).
 */
public class PlayApiErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000008L;

    public PlayApiErrorException(String errorCode, String message, int httpStatus, PlayApiErrorDetails details) {
        super(errorCode, message, httpStatus, details);
    }

    @Override
    public PlayApiErrorDetails getDetails() {
        return (PlayApiErrorDetails) super.getDetails();
    }
}
