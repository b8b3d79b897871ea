package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Space used and available, in bytes.
 */
@Root(name = "response", strict = false)
public class UserQuotaStatus implements ResponseData {

    private static final long serialVersionUID = 10000052L;

    @Element(name = "used")
    private long usedSpace;

    @Element(name = "total")
    private long totalSpace;

    public long getUsedSpace() {
        return usedSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }
}
