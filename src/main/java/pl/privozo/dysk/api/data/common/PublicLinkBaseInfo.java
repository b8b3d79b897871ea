/*
 * Names one element as the required name attribute of a public node. PublicLinkInfo extends it
 * with a link id and a description. strict=false lets reading ignore attributes this class does
 * not map.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An element to create a public link for.
 */
@Root(name = "public", strict = false)
public class PublicLinkBaseInfo implements ApiData {

    private static final long serialVersionUID = 10000034L;

    @Attribute(name = "name")
    private String name;

    PublicLinkBaseInfo() {
    }

    public PublicLinkBaseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
