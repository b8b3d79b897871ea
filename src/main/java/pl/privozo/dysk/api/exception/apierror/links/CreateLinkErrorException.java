package pl.privozo.dysk.api.exception.apierror.links;

import pl.privozo.dysk.api.data.error.FailedLinksDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * Public link error (codes L*).
 */
public class CreateLinkErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000008L;

    public CreateLinkErrorException(String errorCode, String message, int httpStatus, FailedLinksDetails details) {
        super(errorCode, message, httpStatus, details);
    }

    @Override
    public FailedLinksDetails getDetails() {
        return (FailedLinksDetails) super.getDetails();
    }
}
