/*
 * Request body for ending the share of one folder with a list of users. The @Path annotations
 * place the path attribute and the user entries together inside a single unshare element under the
 * request root. The constructor keeps its own user list. Validation checks the folder path first
 * and then the user list, each user going through a validator bound to this request.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

/**
 * Stop sharing a folder: &lt;request&gt;&lt;unshare path&gt;&lt;user name/&gt;...
 */
@Root(name = "request")
public class UnshareFolderRequestData implements RequestData {

    private static final long serialVersionUID = 10000041L;

    /**
     * Required, so the unshare element always carries the folder path when written.
     */
    @Attribute(name = "path")
    @Path("unshare")
    private String path;
    /**
     * inline=true puts each user element directly inside unshare, with no wrapping list element.
     */
    @ElementList(entry = "user", inline = true)
    @Path("unshare")
    private ArrayList<UserInfo> users;

    public UnshareFolderRequestData(String path, List<UserInfo> users) {
        this.path = path;
        // Copies the list so later changes by the caller do not reach the request. Null stays null
        // and fails validation as an empty list.
        this.users = users == null ? null : new ArrayList<UserInfo>(users);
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
        Strings.checkList(users, RequestLimits.MAX_ELEMENTS, new UnshareFolderRequestDataValidator(this));
    }
}
