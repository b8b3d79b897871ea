package pl.privozo.dysk.api.data.request;

/**
 * Limits of the request lists.
 */
final class RequestLimits {

    static final int MAX_ELEMENTS = 100;

    private RequestLimits() {
    }
}
