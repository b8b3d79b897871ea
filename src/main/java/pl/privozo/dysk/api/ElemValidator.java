package pl.privozo.dysk.api;

import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * Validates one element of a request list.
 */
public interface ElemValidator<T> {

    void validateElem(T elem) throws RequestDataValidationException;
}
