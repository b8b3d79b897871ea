package pl.privozo.dysk.api.exception.validationerror;

/**
 * Illegal file or folder path. Code V4.
 */
public class FilenameValidationException extends InputDataValidationException {

    private static final long serialVersionUID = 10000015L;

    public static final String CODE = "V4";

    public FilenameValidationException(String message) {
        super(CODE, message);
    }
}
