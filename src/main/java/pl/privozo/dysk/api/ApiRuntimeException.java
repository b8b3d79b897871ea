package pl.privozo.dysk.api;

/**
 * Root of the unchecked transport family: network, server and API error replies.
 */
public class ApiRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 10000003L;

    public ApiRuntimeException(String message) {
        super(message);
    }

    public ApiRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
