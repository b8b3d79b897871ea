package pl.privozo.dysk.api.exception.validationerror;

/**
 * List longer than allowed. Code V2.
 */
public class DataListExceededValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V2";

    public DataListExceededValidationException(String message) {
        super(CODE, message);
    }
}
