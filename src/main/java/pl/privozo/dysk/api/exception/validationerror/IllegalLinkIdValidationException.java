package pl.privozo.dysk.api.exception.validationerror;

/**
 * Malformed public link id. Code V9.
 */
public class IllegalLinkIdValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V9";

    public IllegalLinkIdValidationException(String message) {
        super(CODE, message);
    }
}
