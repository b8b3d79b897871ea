package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.data.common.ApiData;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * Request body, checked on the client before it is sent.
 */
public interface RequestData extends ApiData {

    void validateRequestData() throws RequestDataValidationException;
}
