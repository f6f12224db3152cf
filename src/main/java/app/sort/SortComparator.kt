/*
 * Orders items one of three ways, chosen by kind: episodes ascending by season, episode and air
 * date, channels by number, name and id, and charsets by name. compareChannels can also be called
 * statically without a comparator instance.
 */
package app.sort

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.util.StringUtils

import java.nio.charset.Charset
import java.util.Comparator

class SortComparator(val kind:Int):Comparator<Any?> {

    override fun compare(left: Any?, right: Any?): Int {
        when (kind) {
            0 -> {
                val data = left as ContentData
                val data1 = right as ContentData
                val season1 = ContentUtils.getSeasonNumber(data)
                val season2 = ContentUtils.getSeasonNumber(data1)
                // An empty season sorts before numbered ones. Numbers compare as integers, so "10"
                // follows "9", and a non-numeric string throws from toInt.
                var compareResult = if (StringUtils.isEmpty(season1) && StringUtils.isEmpty(season2)) 0 else if (StringUtils.isEmpty(season1)) -1 else if (StringUtils.isEmpty(season2)) 1 else season1.toInt().compareTo(season2.toInt())
                if (compareResult == 0) {
                    val episode1 = ContentUtils.getEpisodeNumber(data)
                    val episode2 = ContentUtils.getEpisodeNumber(data1)
                    // Episodes break season ties by the same empty-first, numeric rule.
                    compareResult = if (StringUtils.isEmpty(episode1) && StringUtils.isEmpty(episode2)) 0 else if (StringUtils.isEmpty(episode1)) -1 else if (StringUtils.isEmpty(episode2)) 1 else episode1.toInt().compareTo(episode2.toInt())
                    if (compareResult == 0) {
                        val airDate1 = ContentUtils.getOriginalAirDate(data)
                        val airDate2 = ContentUtils.getOriginalAirDate(data1)
                        // Long.MIN_VALUE marks a missing air date: a dated item sorts before an
                        // undated one, two undated items tie at 0, and only two real dates compare
                        // by value.
                        compareResult = if (airDate1 == Long.MIN_VALUE || airDate2 == Long.MIN_VALUE) {
                            if (airDate1 != Long.MIN_VALUE) return -1
                            if (airDate2 != Long.MIN_VALUE) return 1
                            compareResult
                        } else airDate1.compareTo(airDate2)
                    }
                }
                // The result is not negated, so all three keys run ascending.
                return compareResult
            }

            1 -> {
                return compareChannels(left as Channel, right as Channel)
            }

            else -> {
                val charset1 = left as Charset
                val charset2 = right as Charset
                // Order follows the charset names ascending.
                return compareValues(charset1.name(), charset2.name())
            }
        }
    }

    companion object {
        @JvmStatic
        fun compareChannels(channel1: Channel, channel2: Channel): Int {
            // A channel number of -1 is treated as no number.
            val number1 = channel1.channelNumber
            val number2 = channel2.channelNumber
            // Equal numbers, including two -1 values, fall through to the name and then the id.
            if (number1 == number2) {
                val name1 = channel1.name
                val name2 = channel2.name
                if (name1 == name2) {
                    // Equal names, including two empty names, compare by lowercased id; a null id
                    // throws at !!.
                    return channel1.id!!.lowercase().compareTo(channel2.id!!.lowercase())
                }
                // A named channel sorts before an unnamed one, and two names compare
                // case-insensitively after lowercasing, for example "abc" before "BBC".
                if (name1.length != 0) {
                    return if (name2.length == 0) {
                        -1
                    } else name1.lowercase().compareTo(name2.lowercase())
                }
                // This line is reached only when name1 is empty and name2 is not, so the unnamed
                // left sorts after.
                return 1
            }
            // A numbered channel sorts before one with -1, and two numbers compare numerically,
            // for example 5 before 12.
            if (number1 != -1L) {
                return if (number2 == -1L) {
                    -1
                } else number1.compareTo(number2)
            }
            // Here number1 is -1 and number2 is not, so the unnumbered left goes last.
            return 1
        }
    }

}
