package pl.privozo.dysk.api;

/**
 * Connection settings: the drive server's base address (a setting, e.g. "http://127.0.0.1:8080")
 * and the user agent sent with every request.
 */
public final class ApiConfig {

    public volatile String baseUrl;
    public final String userAgent;
    public final int timeoutMs;

    public ApiConfig(String baseUrl, String userAgent, int timeoutMs) {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.timeoutMs = timeoutMs;
    }
}
