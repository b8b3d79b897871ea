package pl.privozo.dysk.api.exception.apierror.mobile;

import pl.privozo.dysk.api.data.error.RegistrationFailedDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * Registration error (codes MOB*).
 */
public class RegistrationFailedErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000008L;

    public RegistrationFailedErrorException(String errorCode, String message, int httpStatus, RegistrationFailedDetails details) {
        super(errorCode, message, httpStatus, details);
    }

    @Override
    public RegistrationFailedDetails getDetails() {
        return (RegistrationFailedDetails) super.getDetails();
    }
}
