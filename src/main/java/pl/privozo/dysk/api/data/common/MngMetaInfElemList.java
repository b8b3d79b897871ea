package pl.privozo.dysk.api.data.common;

import java.util.ArrayList;

/**
 * A list of files and dirs (the "elements" node). Equality is identity, because the elements
 * link back to their parents.
 */
public class MngMetaInfElemList implements ApiData {

    private static final long serialVersionUID = 10000030L;

    private final ArrayList<MngMetaInfElem> elements = new ArrayList<MngMetaInfElem>();
    private long size;
    private int count = -1;
    private int totalCount;

    public void setSize(long size) {
        this.size = size;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<MngMetaInfElem> getElements() {
        return elements;
    }

    /**
     * Number of elements the server reported, or the list size when it sent none.
     */
    public int getCount() {
        return count < 0 ? elements.size() : count;
    }

    /**
     * Direct child with the given full name ("name" property), or null.
     */
    public MngMetaInfElem getElemByFullName(String fullName) {
        for (MngMetaInfElem elem : elements) {
            if (fullName != null && fullName.equals(elem.getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME))) {
                return elem;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        final String delim = System.getProperty("line.separator");
        buffer.append(getClass().getName()).append(" size=").append(size).append(" count=")
            .append(count).append(" totalCount=").append(totalCount).append(" {").append(delim);
        for (MngMetaInfElem elem : elements) {
            buffer.append(" ").append(elem.toString().replaceAll(delim, delim.concat(" ")))
                .append(delim);
        }
        return buffer.append("}").toString();
    }
}
