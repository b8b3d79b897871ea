package pl.privozo.dysk.api;

/**
 * Receives {@link ApiErrorCodes} values from the client: errors and login state changes. Called
 * on any thread.
 */
public interface ErrorListener {

    default void handleError(int errorCode) {
    }

    default void onLoginStateChanged(int status) {
    }
}
