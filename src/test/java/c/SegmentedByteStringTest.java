package c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SegmentedByteStringTest {
    @Test
    public void readsBackBytesSpreadOverSeveralSegments() {
        // Three segments, each starting part-way into its own array: "Zaż" | "ółć g" | "ęślą".
        Buffer buffer = new Buffer();
        buffer.a = new Segment("..Zaż".getBytes(StandardCharsets.UTF_8), 2, 6);
        buffer.a.f = buffer.a;
        buffer.a.g = buffer.a;
        buffer.a.a(new Segment("#ółć g!".getBytes(StandardCharsets.UTF_8), 1, 9))
                .a(new Segment("ęślą".getBytes(StandardCharsets.UTF_8), 0, 7));
        buffer.b = 19;
        byte[] expected = "Zażółć gęślą".getBytes(StandardCharsets.UTF_8);

        SegmentedByteString bytes = new SegmentedByteString(buffer, 19);

        assertEquals(19, bytes.f());
        assertArrayEquals(expected, bytes.g());
        assertEquals("Zażółć gęślą", bytes.a());
        for (int pos = 0; pos < 19; pos++) {
            assertEquals(expected[pos], bytes.a(pos));
        }
        assertTrue(bytes.a(3, expected, 3, 10));
        assertFalse(bytes.a(3, expected, 4, 10));
        assertEquals(bytes, new ByteString(expected));
        assertFalse(bytes.equals(new ByteString("Zażółć gęślę".getBytes(StandardCharsets.UTF_8))));
        assertEquals(Arrays.hashCode(expected), bytes.hashCode());

        Buffer copy = new Buffer();
        bytes.a(copy);
        assertEquals(19, copy.b);
        assertArrayEquals(expected, new SegmentedByteString(copy, 19).g());

        // A snapshot of fewer bytes that ends inside the second segment holds those bytes alone.
        SegmentedByteString prefix = new SegmentedByteString(buffer, 8);
        assertEquals(8, prefix.f());
        assertEquals("Zażół", prefix.a());
        assertEquals(prefix, new ByteString(Arrays.copyOf(expected, 8)));
    }
}
