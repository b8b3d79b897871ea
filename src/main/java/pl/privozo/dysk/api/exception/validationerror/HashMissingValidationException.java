package pl.privozo.dysk.api.exception.validationerror;

/**
 * Required hash is missing. Code V7.
 */
public class HashMissingValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V7";

    public HashMissingValidationException(String message) {
        super(CODE, message);
    }
}
