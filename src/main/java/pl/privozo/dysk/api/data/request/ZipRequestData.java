package pl.privozo.dysk.api.data.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.ZipEntry;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;

/**
 * Download elements as one zip: &lt;request&gt;&lt;zip&gt;&lt;element name/&gt;...
 */
@Root(name = "request")
public class ZipRequestData implements RequestData {

    private static final long serialVersionUID = 10000040L;

    @ElementList(name = "zip", entry = "element")
    private ArrayList<ZipEntry> elements;

    public ZipRequestData(List<ZipEntry> elements) {
        this.elements = elements == null ? null : new ArrayList<ZipEntry>(elements);
    }

    /**
     * 1 to {@value RequestLimits#MAX_ELEMENTS} elements, each accepted by its validator.
     */
    @Override
    public void validateRequestData() throws InputDataValidationException {
        Strings.checkList(elements, RequestLimits.MAX_ELEMENTS, new ZipRequestDataValidator(this));
    }
}
