/*
 * Supplies several orderings through one Comparator, chosen by kind. Recents sort newest first,
 * byte arrays by length then content, and ints with -1 first. Recordings sort by expiry with 0
 * last, and content by linked channel number. Kinds 0 and 3 sort the same way, and kind 4 or any
 * other unlisted kind uses the channel-number branch.
 */
package app.content3

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import java.util.Comparator

class SortComparator<T>(val kind: Int): Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        when (kind) {

            0 -> {
                val item1 = o1 as RecentsItem
                val item2 = o2 as RecentsItem
                // Comparing item2 to item1 reverses the natural order, so a larger creation_time
                // comes first.
                return item2.item.creation_time.compareTo(item1.item.creation_time)
            }

            1 -> {
                val left = o1 as ByteArray
                val right = o2 as ByteArray

                // Shorter arrays sort first regardless of content; for example, sizes 2 and 3 give
                // -1.
                if (left.size != right.size) {
                    return left.size - right.size
                }

                for (i in left.indices) {
                    val leftByte = left.get(i)
                    val rightByte = right.get(i)
                    if (leftByte != rightByte) {
                        // Bytes compare as signed values, so a byte of -1 sorts before a byte of
                        // 1.
                        return leftByte - rightByte
                    }
                }

                return 0
            }

            2 -> {
                val a = o1 as Int;
                val b = o2 as Int
                // -1 sorts before every other value, and two -1 values are equal. For example,
                // (-1, 5) gives -1 and (3, 5) gives -2.
                if (a == -1 && b == -1) {
                    return 0
                }
                if (a == -1) {
                    return -1
                }
                if (b == -1) {
                    return 1
                }
                return a - b
            }

            3 -> {
                val item1 = o1 as RecentsItem
                val item2 = o2 as RecentsItem
                return item2.item.creation_time.compareTo(item1.item.creation_time)
            }

            5 -> {
                val recording1 = o1 as Recording;
                val recording2 = o2 as Recording

                // An expiry_time of 0 sorts after all others, and the remaining recordings sort by
                // ascending expiry.
                if (recording1.expiry_time == 0L && recording2.expiry_time == 0L) {
                    return 0;
                } else if (recording1.expiry_time == 0L) {
                    return 1;
                } else if (recording2.expiry_time == 0L) {
                    return -1;
                }

                return (recording1.expiry_time.compareTo(recording2.expiry_time))
            }

            else -> {
                return (o1 as ContentData).program.linked_channel_number.compareTo(
                    (o2 as ContentData).program.linked_channel_number
                )
            }
        }
    }
}
