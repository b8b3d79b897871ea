/*
 * Integer codes for login states and errors, numbered 1 to 8 without gaps.
 */
package pl.privozo.dysk.api;

/**
 * Login states and error codes passed to {@link ErrorListener}. Values are contiguous from 1.
 */
public final class ApiErrorCodes {

    public static final int NO_CONNECTION = 1;
    public static final int SUCCESS = 2;
    public static final int SERVER_ERROR = 3;
    public static final int AUTH_FAILED = 4;
    public static final int CANCELLED = 5;
    public static final int UNAUTHORIZED = 6;
    public static final int NOT_LOGGED_IN = 7;
    public static final int IN_PROGRESS = 8;

    private ApiErrorCodes() {
    }

    /**
     * Returns all eight codes in numeric order, in a new array on each call, so a caller can
     * change its copy without affecting others.
     */
    public static int[] values() {
        return new int[]{NO_CONNECTION, SUCCESS, SERVER_ERROR, AUTH_FAILED, CANCELLED,
            UNAUTHORIZED, NOT_LOGGED_IN, IN_PROGRESS};
    }
}
