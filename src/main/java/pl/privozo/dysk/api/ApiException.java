package pl.privozo.dysk.api;

/**
 * Concrete checked API exception (unexpected data from the server, serialization errors).
 */
public class ApiException extends pl.privozo.dysk.api.exception.ApiException {

    private static final long serialVersionUID = 10000002L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
