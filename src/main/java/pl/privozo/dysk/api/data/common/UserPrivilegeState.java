package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A user of an outgoing share, with the share state (MngMetaInfElem.SHARE_STATE_*).
 */
@Root(name = "user", strict = false)
public class UserPrivilegeState extends UserPrivilegeInfo {

    private static final long serialVersionUID = 10000033L;

    @Attribute(name = "state", required = false)
    private Integer state;

    UserPrivilegeState() {
    }

    public Integer getState() {
        return state;
    }
}
