package pl.privozo.dysk.api.exception.validationerror;

/**
 * Malformed e-mail address. Code V8.
 */
public class InvalidEmailValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V8";

    public InvalidEmailValidationException(String message) {
        super(CODE, message);
    }
}
