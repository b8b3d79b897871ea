package pl.privozo.dysk.api.exception.validationerror;

/**
 * An element of a request list failed its validator. Code V3.
 */
public class InputDataListElemsValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000016L;

    public InputDataListElemsValidationException(int index, RequestDataValidationException cause) {
        super("V3", "Element " + index + ": " + cause.getMessage());
        initCause(cause);
    }
}
