/*
 * Names one element to pack as the required name attribute of an element node. strict=false lets
 * reading ignore attributes this class does not map.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An element to pack into a zip download.
 */
@Root(name = "element", strict = false)
public class ZipEntry implements ApiData {

    private static final long serialVersionUID = 10000034L;

    @Attribute(name = "name")
    private String name;

    ZipEntry() {
    }

    public ZipEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
