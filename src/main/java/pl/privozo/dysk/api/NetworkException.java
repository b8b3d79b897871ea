package pl.privozo.dysk.api;

import java.io.IOException;

/**
 * No reply from the server (connect or read failed).
 */
public class NetworkException extends ApiRuntimeException {

    private static final long serialVersionUID = 10000004L;

    public NetworkException(IOException cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
