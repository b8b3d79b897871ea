package pl.privozo.dysk.api.data.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.PublicLinkInfo;

/**
 * Public links of the user's files and dirs.
 */
@Root(name = "response", strict = false)
public class PublicLinkListStatus implements ResponseData {

    private static final long serialVersionUID = 10000051L;

    @ElementList(name = "files", entry = "public", required = false)
    private ArrayList<PublicLinkInfo> fileLinks = new ArrayList<PublicLinkInfo>();

    @ElementList(name = "dirs", entry = "public", required = false)
    private ArrayList<PublicLinkInfo> dirLinks = new ArrayList<PublicLinkInfo>();

    public ArrayList<PublicLinkInfo> getFileLinks() {
        return fileLinks;
    }

    public ArrayList<PublicLinkInfo> getDirLinks() {
        return dirLinks;
    }
}
