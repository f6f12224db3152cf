/*
 * Loads an episode's content for display, either using content it was given or fetching it by
 * reference. The builder supplies the reference fields, the sharing flag, the enabled flag and any
 * starting content. load() then fills in the content, its parent and the OTT flag, which parent
 * and isContentEnabled expose afterwards. Shared references are fetched through the shared fetch
 * with sharedId, and all others through the plain fetch.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ott.OttUtils
import com.symerex.client.connect.core.util.ContentUtils
import models.InfoModel
import rx.Completable
import java.util.Objects

class EpisodeInfoModel : InfoModel {
    private val refType: String?
    private val refId: String?
    private val sharedId: String?
    private val shared: Boolean

    private val contentType: String?

    private val enabled: Boolean
    override var content: ContentData?
    private var parentContent: ContentData? = null
    private var isOtt = false

    /**
     * Wraps the episode in a builder so that both constructors set the fields the same way.
     */
    constructor(episode: ContentData) : this(EpisodeInfoBuilder(episode))

    constructor(builder: EpisodeInfoBuilder) {
        this.content = builder.content
        this.refId = builder.refId
        this.refType = builder.refType
        this.sharedId = builder.sharedId
        this.shared = builder.shared
        this.enabled = builder.enabled
        this.contentType = builder.contentType
    }

    override fun modelId(): Int {
        return hashCode()
    }

    override fun load(): Completable {
        // Content that is present and not empty skips the fetch. Only its parent is read, and isOtt
        // stays false.
        if (content != null && !content!!.isEmpty) {
            parentContent = content?.parent()
            return Completable.complete()
        }
        // Each emitted item overwrites content, isOtt and parentContent, so the last emission
        // wins. toCompletable drops the items and passes on only completion or error.
        return (if (shared) ContentUtils.fetchSharedContent(refId, refType, sharedId, content) else ContentUtils.fetchContent(content, refId, refType))
                .doOnNext { content ->
                    this@EpisodeInfoModel.content = content
                    isOtt = OttUtils.isOtt(content)
                    parentContent = content.parent()
                }
                .toCompletable()
    }

    override val parent: ContentData?
        get() = parentContent

    override val isContentEnabled: Boolean
        get() = enabled

    override fun hashCode(): Int {
        // content is part of the hash, so modelId() can return a different value once load()
        // replaces content.
        return Objects.hash(content, refId, refType, sharedId, shared)
    }

    class EpisodeInfoBuilder : ContentBuilder<EpisodeInfoBuilder> {
        constructor(content: ContentData) : super(content)

        /**
         * A model built from a reference is always marked as shared.
         */
        constructor(refId: String, refType: String, sharedId: String)
                : super(refId, refType, sharedId, true)
    }
}
