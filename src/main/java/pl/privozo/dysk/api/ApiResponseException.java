package pl.privozo.dysk.api;

/**
 * The server answered a request with an error reply.
 */
public class ApiResponseException extends ApiRuntimeException {

    private static final long serialVersionUID = 10000006L;

    public ApiResponseException(int httpStatus, String message) {
        super("HTTP " + httpStatus + ": " + message);
    }
}
