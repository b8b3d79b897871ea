// Stand-in for the outside I/O library's helpers: range checks and byte-array comparison.
package c;

final class Util {
    private Util() {
    }

    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int n = 0; n < byteCount; n++) {
            if (a[aOffset + n] != b[bOffset + n]) {
                return false;
            }
        }
        return true;
    }
}
