/*
 * Holds the source and destination of one move or copy as the required src and dst attributes of
 * an element node. srcHash is optional, so a null value is left out of the XML. The
 * package-private no-argument constructor serves the serializer.
 */
package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Source and destination of a move or copy; srcHash is the source's current hash.
 */
@Root(name = "element", strict = false)
public class MoveCopyInfo implements ApiData {

    private static final long serialVersionUID = 10000036L;

    @Attribute(name = "src")
    private String src;

    @Attribute(name = "dst")
    private String dst;

    @Attribute(name = "srcHash", required = false)
    private String srcHash;

    MoveCopyInfo() {
    }

    public MoveCopyInfo(String src, String dst, String srcHash) {
        this.src = src;
        this.dst = dst;
        this.srcHash = srcHash;
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }

    public String getSrcHash() {
        return srcHash;
    }
}
