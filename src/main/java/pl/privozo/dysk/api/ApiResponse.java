package pl.privozo.dysk.api;

import pl.privozo.dysk.api.data.response.ResponseData;

/**
 * A reply of the mobile API; data is null when the reply had no body.
 */
public final class ApiResponse<T extends ResponseData> {

    public final T data;

    ApiResponse(T data) {
        this.data = data;
    }
}
