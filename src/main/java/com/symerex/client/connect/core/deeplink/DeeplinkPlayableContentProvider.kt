package com.symerex.client.connect.core.deeplink

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ChannelIdQuery as SharedRefRequest
import com.symerex.client.connect.core.models.PlayableContent
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils as ListUtils

import com.symerex.client.connect.core.media.MediaPlaybackHelper as ContentTypeChecks

import rx.Observable
import rx.Completable
import rx.internal.util.ScalarSynchronousObservable

/**
 * A ContentData traversal traverses down to the asset level and
 * resolves each ContentData to a playable asset ContentData if such content is available
 */
internal class DeeplinkPlayableContentProvider {
    data class Content(val contentData: ContentData, val isWatched: Boolean)

    /**
     * Resolves the given content down to its playable assets, drops duplicates and assets that
     * can't be played and emits the one with the lowest precedence number, or null if there is none
     *
     * Precedence: VOD (1), then 2, 3 and 4 for the other playable kinds
     */
    fun getFirstPlayableAsset(contentData: ContentData): Observable<ContentData?> {
        return ScalarSynchronousObservable.create(contentData)
                .flatMap { a: ContentData -> resolvePlayableContent(a) }
                .flatMap { resolved: ContentData ->
                    (if (resolved.refType == "shared_ref") PlayableContent.preload(resolved.id, resolved.seriesId) else Completable.complete())
                            .andThen(Observable.from(ContentTypeChecks.secondary.getPlayableAssets(resolved, true)))
                }
                // one entry per asset id
                .distinct { asset: ContentData -> asset.id }
                .map { asset: ContentData ->
                    val playableClass = when {
                        "vod".equals(asset.refType, true) -> {
                            /*VOD*/ 1
                        }
                        // Branches are checked in order, so an asset matching several gets the
                        // first, lowest number.
                        asset.isAssetProgram() -> {
                            2
                        }
                        asset.isLiveProgram() -> {
                            3
                        }
                        // A program without an asset or live match ranks only if its channel can
                        // be played.
                        asset.type == ContentData.Type.PROGRAM && asset.isChannelPlayable() -> {
                            4
                        }
                        else -> -1
                    }
                    // A precedence of -1 marks an asset that can't be played; it is filtered out
                    // next.
                    PlayableContent.RankedContent(playableClass, asset)
                }
                .filter { ranked: PlayableContent.RankedContent -> ranked.playablePrecedence != -1 }
                .toSortedList { content: PlayableContent.RankedContent, t2: PlayableContent.RankedContent ->
                    content.playablePrecedence.compareTo(t2.playablePrecedence)
                }
                .map { list: List<PlayableContent.RankedContent> -> if (ListUtils.hasItems(list)) list[0].content else null }
    }

    /**
     * This method selects the first playable content of the list that wasn't watched yet;
     * if all of them were watched, the first watched one is returned
     * Series are resolved to one of their episodes first
     */
    fun selectPlayableContent(
        contentList: List<ContentData>,
        searchRequest: SearchRequest
    ): ContentData? {
        // default data
        var bestMatch: Content? = null
        // The sequence is lazy, so each entry is resolved only when the fold reaches it. Entries
        // after the first unwatched one never run their blocking lookups.
        val filteredPrioritizedContentList = contentList
                .asSequence()
                .mapNotNull { contentData ->
                    when (contentData.refType) {
                        "shared_ref" -> getFirstPlayableAsset(contentData)
                                .map { playableParentContent: ContentData? ->
                                    if (playableParentContent != null) {
                                        // The watched flag comes from the shared reference itself,
                                        // not from the asset it resolved to.
                                        Content(playableParentContent, isPlayable(contentData))
                                    } else { null }
                                }.toBlocking().singleOrDefault(null)
                        "series" -> {
                            val showId = contentData.seriesId
                            // filter by the series and search programs and VODs only
                            searchRequest.put("series_id", showId, false)
                            // The caller's search request is changed in place and keeps these
                            // settings afterwards. Every series entry reuses the same request with
                            // its own series id.
                            searchRequest.sortAscending = true
                            searchRequest.params.remove("ref_types")
                            // The text query is dropped so the search is narrowed by the series id
                            // alone.
                            searchRequest.params.remove("q")
                            searchRequest.setRefType(SearchRequest.RefType.PROGRAM)
                            searchRequest.setRefType(SearchRequest.RefType.VOD)

                            // first supported episode that isn't a clip
                            val episode = AppManager.onDemandManager().search(searchRequest)
                                    .flatMap { result -> if (result.results.isEmpty()) Observable.empty() else Observable.from(result.results) }
                                    .filter { content: ContentData -> content.mediaType != "clip" }
                                    .flatMap { content: ContentData -> resolvePlayableContent(content) }
                                    .flatMap { content: ContentData ->
                                        (if (content.refType == "shared_ref") PlayableContent.preload(content.id, content.seriesId) else Completable.complete())
                                                .andThen(ScalarSynchronousObservable.create(content))
                                    }
                                    .filter { content: ContentData ->
                                        if (ContentTypeChecks.useSecondary()) ContentTypeChecks.secondary.isSupported(content)
                                        else ContentTypeChecks.primary.isSupported(content)
                                    }
                                    .take(1)
                                    .flatMap { content: ContentData -> if (content.refType == "shared_ref") getFirstPlayableAsset(content) else ScalarSynchronousObservable.create(content) }

                            // The null fallback maps to no Content, so a series without a usable
                            // episode is dropped by mapNotNull. A found episode always counts as
                            // unwatched.
                            episode.switchIfEmpty(ScalarSynchronousObservable.create<ContentData?>(null))
                                    .map { found: ContentData? -> if (found != null) Content(found, false) else null }
                                    .toBlocking().singleOrDefault(null)
                        }

                        "channel" -> {
                            // Channels always count as unwatched, so reaching one ends the
                            // selection.
                            Content(contentData, false)
                        }
                        "program" -> {
                            // Programs and VODs are kept only if the content check in use supports
                            // them.
                            if (if (ContentTypeChecks.useSecondary()) ContentTypeChecks.secondary.isSupported(contentData) else ContentTypeChecks.primary.isSupported(contentData)) Content(contentData, isPlayable(contentData))
                            else null
                        }
                        "vod" -> {
                            if (if (ContentTypeChecks.useSecondary()) ContentTypeChecks.secondary.isSupported(contentData) else ContentTypeChecks.primary.isSupported(contentData)) Content(contentData, isPlayable(contentData))
                            else null
                        }
                        else -> null
                    }
                }

        bestMatch = filteredPrioritizedContentList
                .fold(bestMatch) { bestMatchState, iterContent ->
                    if (!iterContent.isWatched) return iterContent.contentData
                    // This return leaves selectPlayableContent at once with the first unwatched
                    // entry. A watched entry is kept only if none was kept before, so the first
                    // watched one wins.
                    if (iterContent.isWatched && bestMatchState == null) iterContent else bestMatchState
                }

        // Null when no entry could be resolved to playable content.
        return if (bestMatch != null) bestMatch.contentData else null
    }

    /** The content a deep link plays out of [contentList]: see [selectPlayableContent]. */
    fun selectContent(contentList: List<ContentData>, searchRequest: SearchRequest): ContentData? =
        selectPlayableContent(contentList, searchRequest)

    /**
     * A shared reference whose items aren't loaded yet is fetched in full, any other content is used as it is
     */
    fun resolvePlayableContent(contentData: ContentData): Observable<ContentData> {
        return when {
            // A shared reference that already has assets is used as it is, without another load.
            contentData.refType == "shared_ref" && contentData.assets.isEmpty() -> {
                @Suppress("UNCHECKED_CAST") val dataSourceFactory = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS) as ContentDataSource<SharedRefRequest>
                Observable.from(dataSourceFactory.load(SharedRefRequest(contentData.id)).blockingIterable())
            }
            else -> ScalarSynchronousObservable.create(contentData)
        }
    }

    /**
     * Whether the content counts as watched: known to the watch history, or with a saved position for programs and VODs
     */
    fun isPlayable(contentData: ContentData): Boolean {
        return when (contentData.refType) {
            "shared_ref", "series", "channel" -> {
                // Any watch history entry for the id counts as watched.
                AppManager.watchHistory().find(contentData.id) != null
            }
            "program", "vod" -> {
                // Only a saved resume position above zero counts as watched; zero means not
                // started.
                contentData.duration.toLong().let { ClientUtils.getPlaybackPosition(contentData.id) > 0L }
            }
            else -> false
        }
    }
}
