/*
 * Request body for sharing one folder with a list of users. The @Path annotations place the path
 * and message attributes and the user entries together inside a single share element under the
 * request root. The constructor keeps its own user list. Validation checks the folder path first
 * and then the user list, each user going through a validator bound to this request; the message
 * is not checked.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

/**
 * Share a folder: &lt;request&gt;&lt;share path message&gt;&lt;user name privileges/&gt;...
 */
@Root(name = "request")
public class ShareFolderRequestData implements RequestData {

    private static final long serialVersionUID = 10000041L;

    /**
     * Required, so the share element always carries the folder path when written.
     */
    @Attribute(name = "path")
    @Path("share")
    private String path;

    /**
     * Optional; a null message is left out of the share element.
     */
    @Attribute(name = "message", required = false)
    @Path("share")
    private String message;

    /**
     * inline=true puts each user element directly inside share, with no wrapping list element.
     */
    @ElementList(entry = "user", inline = true)
    @Path("share")
    private ArrayList<UserPrivilegeInfo> users;

    public ShareFolderRequestData(String path, List<UserPrivilegeInfo> users, String message) {
        this.path = path;
        // Copies the list so later changes by the caller do not reach the request. Null stays null
        // and fails validation as an empty list.
        this.users = users == null ? null : new ArrayList<UserPrivilegeInfo>(users);
        this.message = message;
    }

    /**
     * The folder path and 1 to {@value RequestLimits#MAX_ELEMENTS} users with valid addresses.
     */
    @Override
    public void validateRequestData() throws FilenameValidationException,
        PathLengthValidationException, InputDataValidationException {
        // The path is checked before the users, so a bad path is reported even when the user list
        // is also empty.
        Strings.checkFilename(path);
        Strings.checkList(users, RequestLimits.MAX_ELEMENTS, new ShareFolderRequestDataValidator(this));
    }
}
