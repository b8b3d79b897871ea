// Stand-in for the outside I/O library's buffer segment: bytes [b, c) of array a, in a ring (f next, g previous).
package c;

final class u {
    byte[] a;
    int b;
    int c;
    boolean d;
    u f;
    u g;

    u(byte[] data, int pos, int limit) {
        this.a = data;
        this.b = pos;
        this.c = limit;
    }

    // Links the segment in right after this one and returns it.
    u a(u segment) {
        segment.g = this;
        segment.f = this.f;
        this.f.g = segment;
        this.f = segment;
        return segment;
    }
}
