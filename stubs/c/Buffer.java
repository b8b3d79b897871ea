// Stand-in for the outside I/O library's buffer: a ring of segments (head a) holding b bytes.
package c;

public final class Buffer {
    Segment a;
    long b;
}
