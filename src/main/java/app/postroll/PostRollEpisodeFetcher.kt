package app.postroll

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.Result2
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Finds the episode the player's post-roll offers after the current one: the recorded episode of
 * the same series and season whose episode number is one higher.
 */
class PostRollEpisodeFetcher {

    /** The season of the episode whose successor is being looked for ("" = any). */
    var seasonNumber: String = ""

    /**
     * Emits the next episode of [content], or Result2.Empty when the series has no recorded
     * successor (or [content] is no numbered episode).
     */
    fun fetchNextEpisode(content: ContentData): Single<Result2<ContentData>> {
        val seriesId = content.seriesId
        val episode = episodeNumber(content)?.toIntOrNull()
        if (seriesId.isNullOrEmpty() || episode == null) {
            return Single.just(Result2.Empty)
        }
        seasonNumber = seasonNumber(content) ?: ""
        val expected = (episode + 1).toString()
        val programs = AppManager.dependencies.epgRepository
        return Observable.defer { Observable.fromIterable(RecordingUtils.getRecordedSeriesRecordings(seriesId)) }
            .concatMapMaybe { recording ->
                programs.loadProgram(recording.program_id)
                    .map { program -> ContentDataMapper.fromRecording(recording, program, false) }
                    .toMaybe()
                    .onErrorResumeNext { error: Throwable ->
                        AppLogger.getInstance().debug(TAG, "no program for recording {}: {}", recording.id, error.message)
                        Maybe.empty()
                    }
            }
            .filter { isNextEpisodeEligible(this, it, expected) }
            .firstElement()
            .map<Result2<ContentData>> { Result2.Success(it) }
            .defaultIfEmpty(Result2.Empty)
            .subscribeOn(Schedulers.io())
    }

    companion object {
        private const val TAG = "PostRollEpisodeFetcher"

        /** The item is a numbered episode of a series, so a next episode can be looked for. */
        @JvmStatic
        fun isPostRollCandidate(content: ContentData?): Boolean =
            content != null && !content.seriesId.isNullOrEmpty() && episodeNumber(content)?.toIntOrNull() != null

        /**
         * [content] is the episode numbered [expectedEpisode] in the season [fetcher] looks in.
         */
        @JvmStatic
        fun isNextEpisodeEligible(fetcher: PostRollEpisodeFetcher, content: ContentData, expectedEpisode: String): Boolean {
            if (episodeNumber(content) != expectedEpisode) return false
            return fetcher.seasonNumber.isEmpty() || fetcher.seasonNumber == seasonNumber(content)
        }

        private fun episodeNumber(content: ContentData): String? =
            content.program?.episode_number?.takeIf { it.isNotEmpty() }
                ?: content.vod?.takeIf { it.episode_number > 0 }?.episode_number?.toString()

        private fun seasonNumber(content: ContentData): String? =
            content.program?.season_number?.takeIf { it.isNotEmpty() }
                ?: content.recording?.season_number?.takeIf { it.isNotEmpty() }
                ?: content.vod?.takeIf { it.season_number > 0 }?.season_number?.toString()
    }
}
