package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A public link: the linked element's name, the link id and its description.
 */
@Root(name = "public", strict = false)
public class PublicLinkInfo extends PublicLinkBaseInfo {

    private static final long serialVersionUID = 10000035L;

    @Attribute(name = "link")
    private String linkId;

    @Attribute(name = "description", required = false)
    private String description;

    PublicLinkInfo() {
    }

    public String getLinkId() {
        return linkId;
    }

    public String getDescription() {
        return description;
    }
}
