package app.common

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils

/**
 * Orders shared by the series loads, chosen by kind.
 * Kind 6 (SeriesLoader.SHARED_FUNCTIONS): episode order: by season, then episode number (an
 * unnumbered one after the numbered), then start time.
 */
class SharedFunctions(val kind: Int) : Comparator<ContentData> {

	override fun compare(a: ContentData, b: ContentData): Int = when (kind) {
		6 -> compareValuesBy(a, b,
			{ number(ContentUtils.getSeasonNumber(it)) },
			{ number(ContentUtils.getEpisodeNumber(it)) },
			{ it.startTime })
		else -> throw IllegalStateException("No shared function of kind $kind")
	}

	private fun number(text: String?): Int = text?.toIntOrNull() ?: Int.MAX_VALUE
}
