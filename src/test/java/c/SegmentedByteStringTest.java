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
        buffer.head = new Segment("..Zaż".getBytes(StandardCharsets.UTF_8), 2, 6);
        buffer.head.next = buffer.head;
        buffer.head.prev = buffer.head;
        buffer.head.push(new Segment("#ółć g!".getBytes(StandardCharsets.UTF_8), 1, 9))
                .push(new Segment("ęślą".getBytes(StandardCharsets.UTF_8), 0, 7));
        buffer.size = 19;
        byte[] expected = "Zażółć gęślą".getBytes(StandardCharsets.UTF_8);

        SegmentedByteString bytes = new SegmentedByteString(buffer, 19);

        assertEquals(19, bytes.size());
        assertArrayEquals(expected, bytes.toByteArray());
        assertEquals("Zażółć gęślą", bytes.utf8());
        for (int pos = 0; pos < 19; pos++) {
            assertEquals(expected[pos], bytes.getByte(pos));
        }
        assertTrue(bytes.rangeEquals(3, expected, 3, 10));
        assertFalse(bytes.rangeEquals(3, expected, 4, 10));
        assertEquals(bytes, new ByteString(expected));
        assertFalse(bytes.equals(new ByteString("Zażółć gęślę".getBytes(StandardCharsets.UTF_8))));
        assertEquals(Arrays.hashCode(expected), bytes.hashCode());

        Buffer copy = new Buffer();
        bytes.write(copy);
        assertEquals(19, copy.size);
        assertArrayEquals(expected, new SegmentedByteString(copy, 19).toByteArray());

        // A snapshot of fewer bytes that ends inside the second segment holds those bytes alone.
        SegmentedByteString prefix = new SegmentedByteString(buffer, 8);
        assertEquals(8, prefix.size());
        assertEquals("Zażół", prefix.utf8());
        assertEquals(prefix, new ByteString(Arrays.copyOf(expected, 8)));
    }
}
