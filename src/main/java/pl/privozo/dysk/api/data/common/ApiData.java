package pl.privozo.dysk.api.data.common;

import java.io.Serializable;

/**
 * Marker of the data the API sends and receives.
 */
public interface ApiData extends Serializable {
}
