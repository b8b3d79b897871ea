package pl.privozo.dysk.api.exception.validationerror;

/**
 * Bad input data (missing list, bad name, bad address...).
 */
public class InputDataValidationException extends RequestDataValidationException {

    private static final long serialVersionUID = 10000014L;

    public InputDataValidationException(String errorCode, String message) {
        super(errorCode, message);
    }
}
