/*
 * Collects per-element link failures from an error reply's details node, each read from an element
 * entry in the optional failed list. It joins their messages into one string.
 */
package pl.privozo.dysk.api.data.error;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Elements a public link could not be created for (L1).
 */
@Root(name = "details", strict = false)
public class FailedLinksDetails implements ErrorDetails {

    private static final long serialVersionUID = 10000062L;

    /**
     * Starts empty, so a newly built instance hands out an empty list, not null.
     */
    @ElementList(name = "failed", entry = "element", required = false)
    private ArrayList<CreatePublinkFailInfo> failedList = new ArrayList<CreatePublinkFailInfo>();

    public List<CreatePublinkFailInfo> getFailedList() {
        return failedList;
    }

    @Override
    public String asMessage() {
        // Each entry's text ends with ';', so two failures give "name=a status=-1;name=b
        // status=-4;" and none give "".
        StringBuilder str = new StringBuilder();
        for (CreatePublinkFailInfo info : failedList) {
            str.append(info.asMessage()).append(';');
        }
        return str.toString();
    }
}
