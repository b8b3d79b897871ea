/*
 * Names one user as the required name attribute of a user node. UserPrivilegeInfo extends it, and
 * the package-private constructor serves the XML serializer.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A user a folder is shared with.
 */
@Root(name = "user", strict = false)
public class UserInfo implements ApiData {

    private static final long serialVersionUID = 10000031L;

    @Attribute(name = "name")
    private String name;

    UserInfo() {
    }

    public UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
