// Stand-in for the outside I/O library's immutable byte string (the base class of c.SegmentedByteString).
package c;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ByteString {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    final byte[] data;
    transient int hashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public String utf8() {
        return new String(this.data, StandardCharsets.UTF_8);
    }

    public String base64() {
        return Base64.encodeToString(this.data, Base64.NO_WRAP);
    }

    public String hex() {
        char[] out = new char[this.data.length * 2];
        for (int n = 0; n < this.data.length; n++) {
            out[n * 2] = HEX[(this.data[n] >> 4) & 0xf];
            out[n * 2 + 1] = HEX[this.data[n] & 0xf];
        }
        return new String(out);
    }

    public ByteString toAsciiLowercase() {
        return shiftCase('A', 'Z', 'a' - 'A');
    }

    public ByteString toAsciiUppercase() {
        return shiftCase('a', 'z', 'A' - 'a');
    }

    private ByteString shiftCase(char from, char to, int shift) {
        byte[] out = this.data.clone();
        for (int n = 0; n < out.length; n++) {
            if (out[n] >= from && out[n] <= to) {
                out[n] = (byte) (out[n] + shift);
            }
        }
        return new ByteString(out);
    }

    public byte getByte(int pos) {
        return this.data[pos];
    }

    public int size() {
        return this.data.length;
    }

    public byte[] toByteArray() {
        return this.data.clone();
    }

    // Appends the bytes to the buffer as one segment sharing this array.
    void write(Buffer buffer) {
        if (this.data.length == 0) {
            return;
        }
        // The library copies the bytes into the buffer's own segments instead of linking this
        // array in.
        Segment segment = new Segment(this.data, 0, this.data.length);
        if (buffer.head == null) {
            segment.next = segment;
            segment.prev = segment;
            buffer.head = segment;
        } else {
            buffer.head.prev.push(segment);
        }
        buffer.size += this.data.length;
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= this.data.length - byteCount && otherOffset >= 0
                && otherOffset <= other.length - byteCount && Util.arrayRangeEquals(this.data, offset, other, otherOffset, byteCount);
    }

    @Override
    public String toString() {
        // Always hex here; the library prints readable text as [text=…], an empty string as
        // [size=0], and cuts long ones short.
        return "[hex=" + hex() + "]";
    }
}
