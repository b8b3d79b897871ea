/*
 * Carries one name as the required name attribute of an element node. The package-private
 * no-argument constructor lets the XML serializer create an instance when reading.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An element to delete.
 */
@Root(name = "element", strict = false)
public class DeleteInfo implements ApiData {

    private static final long serialVersionUID = 10000034L;

    @Attribute(name = "name")
    private String name;

    DeleteInfo() {
    }

    public DeleteInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
