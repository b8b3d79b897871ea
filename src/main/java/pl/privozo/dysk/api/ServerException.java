package pl.privozo.dysk.api;

/**
 * The server replied with an error status and no error code it could be read from.
 */
public class ServerException extends ApiRuntimeException {

    private static final long serialVersionUID = 10000005L;

    public ServerException(int httpStatus, String message) {
        super("HTTP " + httpStatus + ": " + message);
    }
}
