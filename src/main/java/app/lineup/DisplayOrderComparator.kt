package app.lineup

import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.rest.data.MediaData

/**
 * A Comparator class for media data which sort the media data based on display priority in ascending order
 */
class DisplayOrderComparator(val provider: OttAppProvider) : Comparator<MediaData> {
    override fun compare(o1: MediaData, o2: MediaData): Int {
        val displayPriority1 = provider.ottApps[o1.providerId]?.displayOrder
        val displayPriority2 = provider.ottApps[o2.providerId]?.displayOrder
        // compareValues puts null first, so media with an unknown provider or no displayOrder sort
        // ahead of the rest.
        return compareValues(displayPriority1, displayPriority2)
    }
}
