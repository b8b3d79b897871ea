// Stand-in for the outside I/O library's buffer segment: bytes [b, c) of array a, in a ring (f next, g previous).
package c;

final class Segment {
    byte[] a;
    int b;
    int c;
    boolean d;
    Segment f;
    Segment g;

    Segment(byte[] data, int pos, int limit) {
        this.a = data;
        this.b = pos;
        this.c = limit;
    }

    // Links the segment in right after this one and returns it.
    Segment a(Segment segment) {
        segment.g = this;
        segment.f = this.f;
        this.f.g = segment;
        this.f = segment;
        return segment;
    }
}
