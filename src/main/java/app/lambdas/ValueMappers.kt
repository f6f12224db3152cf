package app.lambdas

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a loaded value to the one a screen keeps, chosen by kind.
 * Kind 22 (RecordingSupplier, a series of a provider's own list): the latest available episode
 * of the episode list, the last one to have started; when none has started yet, the earliest
 * upcoming one. An empty list fails with NoSuchElementException.
 */
class ValueMappers(val kind: Int) : Function<Any, Any> {

	@Suppress("UNCHECKED_CAST")
	override fun apply(value: Any): Any = when (kind) {
		22 -> {
			val episodes = (value as List<ContentData>).sortedBy { it.startTime }
			episodes.lastOrNull { it.isPastOrNow } ?: episodes.firstOrNull()
				?: throw NoSuchElementException("The series has no episode")
		}
		else -> throw IllegalStateException("No value mapper of kind $kind")
	}
}
