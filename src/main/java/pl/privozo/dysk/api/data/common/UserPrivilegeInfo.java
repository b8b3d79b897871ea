/*
 * Adds an optional privileges attribute to the user node, written as the enum constant's name, r
 * or rw, and omitted when null. The name still comes from UserInfo through the super call.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A user with share privileges.
 */
@Root(name = "user", strict = false)
public class UserPrivilegeInfo extends UserInfo {

    private static final long serialVersionUID = 10000032L;

    @Attribute(name = "privileges", required = false)
    private UserPrivilegesType privileges;

    UserPrivilegeInfo() {
    }

    public UserPrivilegeInfo(String name, UserPrivilegesType privileges) {
        super(name);
        this.privileges = privileges;
    }

    public UserPrivilegesType getPrivileges() {
        return privileges;
    }
}
