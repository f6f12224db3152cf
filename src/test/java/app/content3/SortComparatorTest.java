/*
 * Checks SortComparator, whose constructor argument selects what it orders: 5 for recordings by
 * expiry, 2 for integer indexes and 1 for byte arrays.
 */
package app.content3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.symerex.client.rest.data.Recording;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SortComparatorTest {

    private static Recording expiring(long expiryTime) {
        Recording recording = new Recording();
        recording.expiry_time = expiryTime;
        return recording;
    }

    @Test
    public void recordingsSortByEarliestExpiryWithUnsetExpiryLast() {
        // An expiry_time of 0 marks no expiry and sorts after every set expiry.
        Recording never = expiring(0L);
        Recording late = expiring(300L);
        Recording soon = expiring(100L);
        List<Recording> recordings = new ArrayList<>(Arrays.asList(never, late, soon));

        Collections.sort(recordings, new SortComparator<Recording>(5));

        // Set expiries run in ascending order, 100 before 300, followed by the unset one.
        assertEquals(Arrays.asList(soon, late, never), recordings);
    }

    @Test
    public void recordingsWithoutExpiryCompareEqual() {
        assertEquals(0, new SortComparator<Recording>(5).compare(expiring(0L), expiring(0L)));
    }

    @Test
    public void unsetIndexSortsFirstAndByteKeysByLengthThenSignedBytes() {
        List<Integer> indexes = new ArrayList<>(Arrays.asList(5, -1, 2, -1));
        Collections.sort(indexes, new SortComparator<Integer>(2));
        // -1 marks an unset index and sorts first; the other indexes ascend.
        assertEquals(Arrays.asList(-1, -1, 2, 5), indexes);

        byte[] longer = {1, 2};
        byte[] high = {(byte) 0x7F};
        byte[] low = {(byte) 0x80};
        byte[][] keys = {longer, high, low};
        Arrays.sort(keys, new SortComparator<byte[]>(1));
        // {1, 2} is the longest key, so it goes last; of the one-byte keys, 0x80 reads as -128
        // when signed and so comes before 0x7F, which is 127.
        assertArrayEquals(new byte[][] {low, high, longer}, keys);
    }
}
