/*
 * Loads a movie's content for display the same way the episode model does. Non-empty content it
 * was given is used as it is; otherwise the content is fetched by reference, through the shared or
 * the plain fetch. Unlike the episode model, fetch errors are also passed to handleModelError
 * before they reach the subscriber. Identity rests on refId alone, so two models with the same
 * refId are equal whatever content they hold.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ott.OttUtils
import com.symerex.client.connect.core.util.ContentUtils
import models.InfoModel
import rx.Completable
import java.util.Objects

class MovieInfoModel : InfoModel {
    private val refType: String?
    private val refId: String?
    private val sharedId: String?
    private val shared: Boolean

    private val contentType: String?

    private val enabled: Boolean
    override var content: ContentData?
    private var parentContent: ContentData? = null
    private var isOtt = false

    constructor(builder: MovieInfoBuilder) {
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
        // Non-empty content means no fetch. load() completes at once, and isOtt stays false.
        if (content != null && !content!!.isEmpty) {
            parentContent = content?.parent()
            return Completable.complete()
        }
        return (if (shared) ContentUtils.fetchSharedContent(refId, refType, sharedId, content) else ContentUtils.fetchContent(content, refId, refType))
            .doOnNext { content ->
                this@MovieInfoModel.content = content
                isOtt = OttUtils.isOtt(content)
                parentContent = content.parent()
            }
            .doOnError { this@MovieInfoModel.handleModelError(ModelError.MODEL_ERROR, it) }
            .toCompletable()
    }

    override val parent: ContentData?
        get() = parentContent

    override val isContentEnabled: Boolean
        get() = enabled

    override fun equals(other: Any?): Boolean {
        return (other is MovieInfoModel
                && refId == other.refId)
    }

    /**
     * This covers refId alone, matching equals(), so modelId() stays the same across load().
     */
    override fun hashCode(): Int {
        return Objects.hash(refId)
    }

    class MovieInfoBuilder : ContentBuilder<MovieInfoBuilder> {

        /**
         * With the defaults, MovieInfoBuilder(refId, refType) yields a shared reference with an
         * empty sharedId.
         */
        constructor(refId: String, refType: String, sharedId: String = "", shared: Boolean = true)
                : super(refId, refType, sharedId, shared)

        constructor(content: ContentData) : super(content)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
