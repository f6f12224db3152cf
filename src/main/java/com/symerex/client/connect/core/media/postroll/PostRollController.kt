package com.symerex.client.connect.core.media.postroll

import app.postroll.PostRollEpisodeFetcher
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.Result2
import postroll.PostrollModel
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The phone player's post-roll: for content that can have one, the next episode is fetched and
 * offered with the content that just played.
 */
class PostRollController {

    /**
     * The post-roll model of [content]: its next episode when the fetch finds one, else none.
     * The fetch runs on the io scheduler.
     */
    fun fetchPostRoll(content: ContentData): Observable<PostrollModel> =
        Observable.fromCallable {
            val result = PostRollEpisodeFetcher().fetchNextEpisode(content).blockingGet()
            val nextEpisode = (result as? Result2.Success<*>)?.value as ContentData?
            PostrollModel(content, nextEpisode, null)
        }.subscribeOn(Schedulers.io())

    companion object {
        /** Only content the episode fetcher takes as a post-roll candidate gets a post-roll. */
        @JvmStatic
        fun isEligible(content: ContentData?): Boolean = PostRollEpisodeFetcher.isPostRollCandidate(content)
    }
}
