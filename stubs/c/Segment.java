// Stand-in for the outside I/O library's buffer segment: bytes [pos, limit) of array data, in a ring (next, prev).
package c;

final class Segment {
    byte[] data;
    int pos;
    int limit;
    boolean shared;
    Segment next;
    Segment prev;

    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }

    // Links the segment in right after this one and returns it.
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
        return segment;
    }
}
