package c;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
    final transient byte[][] f;
    // Cumulative end offset of each segment, followed by each segment's start position.
    final transient int[] g;

    public SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        int offset;
        Util.checkOffsetAndCount(buffer.size, 0L, byteCount);
        Segment s = buffer.head;
        int segmentCount = 0;
        offset = 0;
        while (offset < byteCount) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += s.limit - s.pos;
            segmentCount++;
            s = s.next;
        }
        this.f = new byte[segmentCount][];
        this.g = new int[(segmentCount * 2)];
        offset = 0;
        s = buffer.head;
        int i = 0;
        while (offset < byteCount) {
            this.f[i] = s.data;
            offset += s.limit - s.pos;
            if (offset > byteCount) {
                offset = byteCount;
            }
            this.g[i] = offset;
            this.g[this.f.length + i] = s.pos;
            s.shared = true;
            i++;
            s = s.next;
        }
    }

    @Override
    public final String utf8() {
        return h().utf8();
    }

    @Override
    public final String base64() {
        return h().base64();
    }

    @Override
    public final String hex() {
        return h().hex();
    }

    @Override
    public final ByteString toAsciiLowercase() {
        return h().toAsciiLowercase();
    }

    @Override
    public final ByteString toAsciiUppercase() {
        return h().toAsciiUppercase();
    }

    @Override
    public final byte getByte(int pos) {
        Util.checkOffsetAndCount(this.g[this.f.length - 1], pos, 1);
        int s = b(pos);
        int segmentOffset = s == 0 ? 0 : this.g[s - 1];
        int segmentPos = this.g[this.f.length + s];
        return this.f[s][(pos - segmentOffset) + segmentPos];
    }

    private int b(int pos) {
        int i = Arrays.binarySearch(this.g, 0, this.f.length, pos + 1);
        return i >= 0 ? i : i ^ -1;
    }

    @Override
    public final int size() {
        return this.g[this.f.length - 1];
    }

    @Override
    public final byte[] toByteArray() {
        byte[] result = new byte[this.g[this.f.length - 1]];
        int pos = 0;
        int length = this.f.length;
        int s = 0;
        while (s < length) {
            int segmentPos = this.g[length + s];
            int nextSegmentOffset = this.g[s];
            System.arraycopy(this.f[s], segmentPos, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
            s++;
        }
        return result;
    }

    @Override
    final void write(Buffer buffer) {
        int offset = 0;
        int length = this.f.length;
        int s = 0;
        while (s < length) {
            int segmentPos = this.g[length + s];
            int nextSegmentOffset = this.g[s];
            byte[] segmentBytes = this.f[s];
            int byteCount = nextSegmentOffset - offset;
            Segment nextSegment = new Segment(segmentBytes, segmentPos, segmentPos + byteCount);
            if (buffer.head == null) {
                nextSegment.prev = nextSegment;
                nextSegment.next = nextSegment;
                buffer.head = nextSegment;
            } else {
                buffer.head.prev.push(nextSegment);
            }
            offset = nextSegmentOffset;
            s++;
        }
        buffer.size = offset + buffer.size;
    }

    @Override
    public final boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset <= size() - byteCount && otherOffset <= other.length - byteCount) {
            int s = b(offset);
            while (byteCount > 0) {
                int segmentOffset = s == 0 ? 0 : this.g[s - 1];
                int len = Math.min(byteCount, (this.g[s] - segmentOffset) + segmentOffset - offset);
                if (!Util.arrayRangeEquals(this.f[s], (this.g[this.f.length + s] + offset) - segmentOffset, other, otherOffset, len)) {
                    return false;
                }
                offset += len;
                otherOffset += len;
                byteCount -= len;
                s++;
            }
            return true;
        }
        return false;
    }

    private ByteString h() {
        return new ByteString(toByteArray());
    }

    @Override
    public final boolean equals(Object o) {
        int matches = 1;
        if (o == this) {
            return true;
        }
        if (!(o instanceof ByteString) || ((ByteString) o).size() != size()) {
            return false;
        }
        ByteString that = (ByteString) o;
        int byteCount = size();
        if (size() - byteCount < 0) {
            matches = 0;
        } else {
            int s = b(0);
            int pos = 0;
            int offset = 0;
            while (byteCount > 0) {
                int segmentOffset = s == 0 ? 0 : this.g[s - 1];
                int len = Math.min(byteCount, (this.g[s] - segmentOffset) + segmentOffset - offset);
                if (!that.rangeEquals(pos, this.f[s], (offset - segmentOffset) + this.g[this.f.length + s], len)) {
                    matches = 0;
                    break;
                }
                pos += len;
                offset += len;
                byteCount -= len;
                s++;
            }
        }
        if (matches != 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i;
        int result = this.hashCode;
        if (result != 0) {
            i = result;
        } else {
            i = 1;
            result = 0;
            int length = this.f.length;
            int s = 0;
            while (s < length) {
                int segmentOffset;
                byte[] segment = this.f[s];
                int segmentPos = this.g[length + s];
                int nextSegmentOffset = this.g[s];
                int j = segmentPos;
                segmentOffset = (nextSegmentOffset - result) + segmentPos;
                while (j < segmentOffset) {
                    i = (i * 31) + segment[j];
                    j++;
                }
                s++;
                result = nextSegmentOffset;
            }
            this.hashCode = i;
        }
        return i;
    }

    @Override
    public final String toString() {
        return h().toString();
    }
}
