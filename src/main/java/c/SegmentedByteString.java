/*
 * Presents the bytes of a buffer's segment chain as one immutable byte string without copying
 * them, by holding each segment's data array and a directory of where its bytes sit. segment()
 * binary-searches that directory to map a logical position to a segment, and getByte, rangeEquals
 * and equals use it to address bytes in place. Text and case conversions first flatten everything
 * into an ordinary ByteString through toByteArray. write hands the same arrays back to a buffer as
 * new segments.
 */
package c;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
    /**
     * One data array per segment, in buffer order; the arrays are assigned by reference, not
     * copied.
     */
    final transient byte[][] segments;
    // Cumulative end offset of each segment, followed by each segment's start position.
    final transient int[] directory;

    public SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        int offset;
        Util.checkOffsetAndCount(buffer.size, 0L, byteCount);
        Segment s = buffer.head;
        // The first pass counts how many segments are needed to cover byteCount bytes; an empty
        // segment in the chain throws AssertionError.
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
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        s = buffer.head;
        int i = 0;
        while (offset < byteCount) {
            this.segments[i] = s.data;
            offset += s.limit - s.pos;
            // The last segment may hold more than byteCount bytes, so its cumulative end is
            // clamped. For example, segments of 4 and 5 bytes with byteCount 6 give directory ends
            // 4 and 6.
            if (offset > byteCount) {
                offset = byteCount;
            }
            this.directory[i] = offset;
            this.directory[this.segments.length + i] = s.pos;
            s.shared = true;
            i++;
            s = s.next;
        }
    }

    @Override
    public final String utf8() {
        return toByteString().utf8();
    }

    @Override
    public final String base64() {
        return toByteString().base64();
    }

    @Override
    public final String hex() {
        return toByteString().hex();
    }

    @Override
    public final ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override
    public final ByteString toAsciiUppercase() {
        return toByteString().toAsciiUppercase();
    }

    @Override
    public final byte getByte(int pos) {
        Util.checkOffsetAndCount(this.directory[this.segments.length - 1], pos, 1);
        int s = segment(pos);
        // A segment's logical start is the previous segment's end, or 0 for the first. With ends
        // [3,7,10] and starts [0,8,2], pos 5 lies in segment 1 at array index 5 - 3 + 8 = 10.
        int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
        int segmentPos = this.directory[this.segments.length + s];
        return this.segments[s][(pos - segmentOffset) + segmentPos];
    }

    private int segment(int pos) {
        // It searches the end offsets for pos + 1 because ends are exclusive. With ends [3,7,10],
        // pos 6 finds 7 at index 1, while pos 3 misses and i ^ -1 turns the result -2 back into
        // insertion point 1.
        int i = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        return i >= 0 ? i : i ^ -1;
    }

    @Override
    public final int size() {
        return this.directory[this.segments.length - 1];
    }

    @Override
    public final byte[] toByteArray() {
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int pos = 0;
        int length = this.segments.length;
        int s = 0;
        while (s < length) {
            int segmentPos = this.directory[length + s];
            int nextSegmentOffset = this.directory[s];
            // Each segment contributes a slice whose length is its end minus the previous end,
            // read from its stored start position.
            System.arraycopy(this.segments[s], segmentPos, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
            s++;
        }
        return result;
    }

    @Override
    final void write(Buffer buffer) {
        int offset = 0;
        int length = this.segments.length;
        int s = 0;
        while (s < length) {
            int segmentPos = this.directory[length + s];
            int nextSegmentOffset = this.directory[s];
            int byteCount = nextSegmentOffset - offset;
            // The new segment is built over this segment's array, from its start position for
            // byteCount bytes.
            Segment nextSegment = new Segment(this.segments[s], segmentPos, segmentPos + byteCount);
            // An empty buffer gets a one-segment ring whose next and prev point to itself.
            // Otherwise the segment is pushed after the current tail, head.prev.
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
            int s = segment(offset);
            while (byteCount > 0) {
                int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
                // Only directory[s] - offset bytes remain in this segment, so each chunk stops at
                // a segment end. For example, ends [3,7] with offset 2 and byteCount 4 compare 1
                // byte in segment 0, then 3 bytes in segment 1.
                int len = Math.min(byteCount, (this.directory[s] - segmentOffset) + segmentOffset - offset);
                if (!Util.arrayRangeEquals(this.segments[s], (this.directory[this.segments.length + s] + offset) - segmentOffset, other, otherOffset, len)) {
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

    private ByteString toByteString() {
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
            int s = segment(0);
            int pos = 0;
            int offset = 0;
            while (byteCount > 0) {
                int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
                int len = Math.min(byteCount, (this.directory[s] - segmentOffset) + segmentOffset - offset);
                // The comparison runs from the other string's side, passing it each of this
                // string's array slices, so the other implementation's rangeEquals does the byte
                // work.
                if (!that.rangeEquals(pos, this.segments[s], (offset - segmentOffset) + this.directory[this.segments.length + s], len)) {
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
        // The hash is cached in hashCode, where 0 means it has not been computed yet.
        int result = this.hashCode;
        if (result != 0) {
            i = result;
        } else {
            i = 1;
            result = 0;
            int length = this.segments.length;
            int s = 0;
            while (s < length) {
                int segmentOffset;
                byte[] segment = this.segments[s];
                int segmentPos = this.directory[length + s];
                int nextSegmentOffset = this.directory[s];
                int j = segmentPos;
                // Here result holds the previous segment's cumulative end, so segmentOffset
                // becomes the array index where this segment's bytes stop. The hash runs 31 * h +
                // byte over all bytes in order, starting from 1.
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
        return toByteString().toString();
    }
}
