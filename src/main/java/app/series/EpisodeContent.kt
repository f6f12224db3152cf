/*
 * Wraps one episode reference as a ContentWrapper whose ids and flags are copied from an
 * EpisodeBuilder once, at construction. load() skips the network when the held episode already
 * reports loaded; otherwise it fetches by shared ref or by plain ref and stores the result into
 * episode. Every later assignment to episode passes through EpisodeDelegate, which may swap in a
 * provider-filtered variant. lastContent keeps the linked content that loadedContent() returns.
 */
package app.series

import app.lineup.LineupUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.util.ContentRefUtils
import io.reactivex.rxjava3.core.Completable
import java.util.Objects
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import tv.inline.ContentWrapper

class EpisodeContent(builder: EpisodeBuilder) : ContentWrapper {

    /**
     * The builder's content is stored unfiltered, because afterChange fires only on later
     * assignments, so filtering starts with load().
     */
    var episode: ContentData? by EpisodeDelegate(builder.content, this)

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

    constructor(episode: ContentData) : this(EpisodeBuilder(episode))

    override fun load(): Completable {
        // A null episode counts as not loaded, so a wrapper built from bare ids always fetches.
        if (episode?.isLoaded() != true) {
            val single = if (usesSharedId) {
                ContentRefUtils.fetchContentWithSharedRef(refId, refType, sharedId, episode, resolveLinked)
            } else {
                ContentRefUtils.fetchContentByRef(refId, refType, episode, resolveLinked, null)
            }
            return single.doOnSuccess { data ->
                episode = data
                loaded = LineupUtils.hasLinearOttContent(data)
                // Read from the fetched data, not from episode, which the delegate may already
                // have replaced.
                lastContent = data.linkedContent()
            }.ignoreElement()
        } else {
            // Already loaded: only lastContent is refreshed, and the Completable completes at
            // once.
            lastContent = episode?.linkedContent()
            return Completable.complete()
        }
    }

    override fun identity(): Int {
        return hashCode()
    }

    override fun content(): ContentData? {
        return episode
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun loadedContent(): ContentData? {
        return lastContent
    }

    override fun hashCode(): Int {
        // Leaves out the mutable episode, so identity() is stable across load() or filtering.
        return Objects.hash(refId, refType, sharedId, usesSharedId)
    }

    override fun resolvesLinked(): Boolean {
        return resolveLinked
    }

    // Replaces a changed episode with its provider-filtered variant when linked content is resolved.
    internal class EpisodeDelegate(value: ContentData?, private val owner: EpisodeContent) : ObservableProperty<ContentData?>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: ContentData?, newValue: ContentData?) {
            // Reassigning owner.episode re-enters afterChange; the chain ends once filtering
            // yields an equal value, and a null filter result keeps the assigned value.
            if (oldValue != newValue && owner.resolveLinked) {
                ContentUtils.filterByProvider(newValue, owner.channelFilter, owner.channelIds)?.let {
                    owner.episode = it
                }
            }
        }

    }

    class EpisodeBuilder : ContentRequest<EpisodeBuilder> {
        constructor(content: ContentData) : super(content)

        constructor(refId: String, refType: String, sharedId: String, usesSharedId: Boolean) : super(refId, refType, sharedId, usesSharedId)
    }
}
