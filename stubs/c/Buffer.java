// Stand-in for the outside I/O library's buffer: a ring of segments from head, holding size bytes.
package c;

public final class Buffer {
    Segment head;
    long size;
}
