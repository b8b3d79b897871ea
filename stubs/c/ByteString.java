// Stand-in for the outside I/O library's immutable byte string (the base class of c.SegmentedByteString).
package c;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ByteString {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    final byte[] c;
    transient int d;

    public ByteString(byte[] data) {
        this.c = data;
    }

    public String a() {
        return new String(this.c, StandardCharsets.UTF_8);
    }

    public String b() {
        return Base64.encodeToString(this.c, Base64.NO_WRAP);
    }

    public String d() {
        char[] out = new char[this.c.length * 2];
        for (int n = 0; n < this.c.length; n++) {
            out[n * 2] = HEX[(this.c[n] >> 4) & 0xf];
            out[n * 2 + 1] = HEX[this.c[n] & 0xf];
        }
        return new String(out);
    }

    public ByteString e() {
        return shiftCase('A', 'Z', 'a' - 'A');
    }

    public ByteString c() {
        return shiftCase('a', 'z', 'A' - 'a');
    }

    private ByteString shiftCase(char from, char to, int shift) {
        byte[] out = this.c.clone();
        for (int n = 0; n < out.length; n++) {
            if (out[n] >= from && out[n] <= to) {
                out[n] = (byte) (out[n] + shift);
            }
        }
        return new ByteString(out);
    }

    public byte a(int pos) {
        return this.c[pos];
    }

    public int f() {
        return this.c.length;
    }

    public byte[] g() {
        return this.c.clone();
    }

    // Appends the bytes to the buffer as one segment sharing this array.
    void a(Buffer buffer) {
        if (this.c.length == 0) {
            return;
        }
        Segment segment = new Segment(this.c, 0, this.c.length);
        if (buffer.a == null) {
            segment.f = segment;
            segment.g = segment;
            buffer.a = segment;
        } else {
            buffer.a.g.a(segment);
        }
        buffer.b += this.c.length;
    }

    public boolean a(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= this.c.length - byteCount && otherOffset >= 0
                && otherOffset <= other.length - byteCount && Util.a(this.c, offset, other, otherOffset, byteCount);
    }

    @Override
    public String toString() {
        return "[hex=" + d() + "]";
    }
}
