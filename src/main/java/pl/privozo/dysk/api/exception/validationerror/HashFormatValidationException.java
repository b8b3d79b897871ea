package pl.privozo.dysk.api.exception.validationerror;

/**
 * Hash is not 32 lowercase hex digits. Code V6.
 */
public class HashFormatValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V6";

    public HashFormatValidationException(String message) {
        super(CODE, message);
    }
}
