package pl.privozo.dysk.api;

/**
 * Root of the unchecked transport family: network, server and API error replies.
 */
public class ApiException2 extends RuntimeException {

    private static final long serialVersionUID = 10000003L;

    public ApiException2(String message) {
        super(message);
    }

    public ApiException2(String message, Throwable cause) {
        super(message, cause);
    }
}
