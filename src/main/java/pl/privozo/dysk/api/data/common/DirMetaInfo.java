/*
 * Carries one folder name as the required name attribute of a dir node. The package-private
 * no-argument constructor lets the XML serializer create an instance when reading.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A folder to create.
 */
@Root(name = "dir", strict = false)
public class DirMetaInfo implements ApiData {

    private static final long serialVersionUID = 10000034L;

    @Attribute(name = "name")
    private String name;

    DirMetaInfo() {
    }

    public DirMetaInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
