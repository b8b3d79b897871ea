package pl.privozo.dysk.api.exception.serialization;

import pl.privozo.dysk.api.ApiException;

/**
 * Request could not be written or reply could not be read as XML.
 */
public class XmlSerializationException extends ApiException {

    private static final long serialVersionUID = 10000011L;

    public XmlSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
