/*
 * Wraps one movie reference as a ContentWrapper, built from a MovieBuilder whose ids and flags are
 * copied once in the constructor. load() fetches only when the held movie is null or not loaded,
 * choosing the shared-ref or plain-ref lookup. It then assigns the result to movie, where
 * MovieDelegate may swap in a provider-filtered variant. Equality and hashing depend on refId
 * alone, so identity() stays fixed while movie changes.
 */
package app.series

import app.lineup.LineupUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ContentRefUtils
import io.reactivex.rxjava3.core.Completable
import java.util.Objects
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import tv.inline.ContentWrapper

class MovieContent(builder: MovieBuilder) : ContentWrapper {

    /**
     * Initial builder content is kept unfiltered; MovieDelegate only reacts to assignments made
     * later, such as in load().
     */
    var movie: ContentData? by MovieDelegate(builder.content, this)

    val refId: String = builder.refId
    val refType: String = builder.refType
    val sharedId: String = builder.sharedId
    val usesSharedId: Boolean = builder.usesSharedId
    val enabled: Boolean = builder.enabled
    val resolveLinked: Boolean = builder.resolveLinked
    val channelFilter: String = builder.channelFilter
    val channelIds: List<String> = builder.channelIds

    private var loaded = false
    var lastContent: ContentData? = null

    /** [movie], under the name app.moviedetails2.TaskSupplier kind 0 (its only reader) uses. */
    val movie2: ContentData?
        get() = movie

    override fun load(): Completable {
        return when {
            // A null movie counts as not loaded and triggers a fetch.
            movie?.isLoaded() != true -> {
                when {
                    usesSharedId -> ContentRefUtils.fetchContentWithSharedRef(refId, refType, sharedId, movie, resolveLinked)
                    else -> ContentRefUtils.fetchContentByRef(refId, refType, movie, resolveLinked, null)
                }.doOnSuccess { content ->
                    movie = content
                    loaded = LineupUtils.hasLinearOttContent(content)
                    // Taken from the unfiltered fetch result rather than the possibly replaced
                    // movie.
                    lastContent = content.linkedContent()
                }.doOnError {
                    // doOnError only logs; the error still reaches the Completable's subscriber.
                    AppLogger.getInstance().error(TAG, "Could not load movie for refId {}", refId)
                }.ignoreElement()
            }
            else -> {
                lastContent = movie?.linkedContent()
                Completable.complete()
            }
        }
    }

    override fun identity(): Int {
        return hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (null == other || other !is MovieContent) {
            return false
        }
        // Only refId is compared, so two wrappers with the same refId but a different refType or
        // sharedId are equal.
        return refId == other.refId
    }

    override fun content(): ContentData? {
        return movie
    }

    /**
     * Whether a click on the movie's details comes from its primary (enabled) content; passed on
     * as the action's isPrimary flag. ActionClickListener's kind 0 is its only user.
     */
    val isPrimary: Boolean
        get() = enabled

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun loadedContent(): ContentData? {
        return lastContent
    }

    override fun hashCode(): Int {
        // Uses only refId, matching equals(), so the value is stable across load() or filtering.
        return Objects.hash(refId)
    }

    override fun resolvesLinked(): Boolean {
        return resolveLinked
    }

    // Replaces a changed movie with its provider-filtered variant when linked content is resolved.
    internal class MovieDelegate(value: ContentData?, private val owner: MovieContent) : ObservableProperty<ContentData?>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: ContentData?, newValue: ContentData?) {
            // Each non-null filter result is assigned back and re-enters this check; a null result
            // leaves the new value in place.
            if (oldValue != newValue && owner.resolveLinked) {
                ContentUtils.filterByProvider(newValue, owner.channelFilter, owner.channelIds)?.let {
                    owner.movie = it
                }
            }
        }
    }

    class MovieBuilder : ContentRequest<MovieBuilder> {
        constructor(content: ContentData) : super(content)

        /**
         * Id-based builders always set usesSharedId, so load() uses fetchContentWithSharedRef even
         * when sharedId keeps its empty default; only the ContentData constructor passes false.
         */
        constructor(refId: String, refType: String, sharedId: String = "") : super(refId, refType, sharedId, true)
    }

    companion object {
        private val TAG = MovieContent::class.java.simpleName
    }
}
