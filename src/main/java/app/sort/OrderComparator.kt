/*
 * Orders items one of three ways, chosen by kind: episodes with the highest season and episode
 * first, audio track labels by ascending order, and pairs by descending Float second value. An
 * element of the wrong type for the chosen kind throws at the cast.
 */
package app.sort

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.media.audio.AudioTrackLabel
import com.symerex.client.util.StringUtils

import java.util.Comparator

/**
 * kind is fixed at construction, so one instance sorts only one element type.
 */
class OrderComparator(val kind:Int):Comparator<Any?> {

    override fun compare(left: Any?, right: Any?): Int {
        when (kind) {
            0 -> {
                val data = left as ContentData
                val data1 = right as ContentData
                // Season and episode strings are compared as numbers after the empty checks; a
                // non-numeric value throws NumberFormatException from toInt.
                val season1 = ContentUtils.getSeasonNumber(data)
                val season2 = ContentUtils.getSeasonNumber(data1)
                // An empty season counts as lower here, so after the final negation it sorts after
                // every numbered season. For seasons "2" and "5" this gives -1, negated to 1, so
                // season 5 comes first.
                var compareResult = if (StringUtils.isEmpty(season1) && StringUtils.isEmpty(season2)) 0 else if (StringUtils.isEmpty(season1)) -1 else if (StringUtils.isEmpty(season2)) 1 else season1.toInt().compareTo(season2.toInt())
                if (compareResult == 0) {
                    val episode1 = ContentUtils.getEpisodeNumber(data)
                    val episode2 = ContentUtils.getEpisodeNumber(data1)
                    compareResult = if (StringUtils.isEmpty(episode1) && StringUtils.isEmpty(episode2)) 0 else if (StringUtils.isEmpty(episode1)) -1 else if (StringUtils.isEmpty(episode2)) 1 else episode1.toInt().compareTo(episode2.toInt())
                    if (compareResult == 0) {
                        val airDate1 = ContentUtils.getOriginalAirDate(data)
                        val airDate2 = ContentUtils.getOriginalAirDate(data1)
                        // Long.MIN_VALUE marks a missing air date. These early returns skip the
                        // negation: a dated left returns 1 and sorts after an undated right, an
                        // undated left sorts before a dated right, and two undated items tie at 0.
                        compareResult = if (airDate1 == Long.MIN_VALUE || airDate2 == Long.MIN_VALUE) {
                            if (airDate1 != Long.MIN_VALUE) return 1
                            if (airDate2 != Long.MIN_VALUE) return -1
                            compareResult
                        } else airDate1.compareTo(airDate2)
                    }
                }
                // Negation makes season, episode and air-date order descending; only the early
                // air-date returns above escape it.
                return -compareResult
            }

            1 -> {
                val label = left as AudioTrackLabel
                val label1 = right as AudioTrackLabel
                return label.order.compareTo(label1.order)
            }

            else -> {
                val pair1 = left as Pair<*, *>
                val pair2 = right as Pair<*, *>
                // The arguments are swapped, so higher Float seconds come first, for example 0.9
                // before 0.3; a null second fails the Float cast.
                return compareValues((pair2.second as Float), (pair1.second as Float))
            }
        }
    }

}
