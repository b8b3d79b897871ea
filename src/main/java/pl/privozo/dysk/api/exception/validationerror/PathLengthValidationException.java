package pl.privozo.dysk.api.exception.validationerror;

/**
 * Path or name too long. Code V5.
 */
public class PathLengthValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V5";

    public PathLengthValidationException(String message) {
        super(CODE, message);
    }
}
