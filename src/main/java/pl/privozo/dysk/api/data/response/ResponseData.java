package pl.privozo.dysk.api.data.response;

import pl.privozo.dysk.api.data.common.ApiData;

/**
 * Marker of a reply body.
 */
public interface ResponseData extends ApiData {
}
