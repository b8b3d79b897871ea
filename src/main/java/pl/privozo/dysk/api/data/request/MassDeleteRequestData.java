/*
 * Request body for deleting elements, written as a request root holding a delete list of element
 * entries. The constructor keeps its own list, and validation checks the list size and then each
 * entry through a validator bound to this request.
 */
package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;

/**
 * Delete elements: &lt;request&gt;&lt;delete&gt;&lt;element name/&gt;...
 */
@Root(name = "request")
public class MassDeleteRequestData implements RequestData {

    private static final long serialVersionUID = 10000040L;

    @ElementList(name = "delete", entry = "element")
    private ArrayList<DeleteInfo> elements;

    public MassDeleteRequestData(List<DeleteInfo> elements) {
        // Copies into a new list so later changes to the caller's list do not reach the request;
        // the entries themselves are shared. Null stays null so that validation reports an empty
        // list.
        this.elements = elements == null ? null : new ArrayList<DeleteInfo>(elements);
    }

    /**
     * 1 to {@value RequestLimits#MAX_ELEMENTS} elements, each accepted by its validator.
     */
    @Override
    public void validateRequestData() throws InputDataValidationException {
        // An empty or null list fails with code V1, and 101 entries fail on size before any entry
        // is checked.
        Strings.checkList(elements, RequestLimits.MAX_ELEMENTS, new MassDeleteRequestDataValidator(this));
    }
}
