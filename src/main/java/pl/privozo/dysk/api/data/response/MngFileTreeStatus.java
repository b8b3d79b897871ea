package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.MngMetaInfElemList;

/**
 * A file tree (or a part of it, or search results), read by MngListConverter.
 */
@Root(name = "response", strict = false)
public class MngFileTreeStatus implements ResponseData {

    private static final long serialVersionUID = 10000050L;

    @Element(name = "elements", required = false)
    private MngMetaInfElemList elemList;

    public MngMetaInfElemList getElemList() {
        return elemList;
    }
}
