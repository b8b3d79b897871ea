package pl.privozo.dysk.api.data.error;

import pl.privozo.dysk.api.data.common.ApiData;

/**
 * Details of an error reply.
 */
public interface ErrorDetails extends ApiData {

    String asMessage();
}
