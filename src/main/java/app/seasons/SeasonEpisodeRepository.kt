package app.seasons

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Single

/**
 * Where a season picker's episodes come from (DispatchSupplier's else arm loads the first set of
 * episodes through it): the season picked now, the episodes of one season, or every episode of the
 * series when no season is picked.
 */
interface SeasonEpisodeRepository {

    /** The id of the season picked now; null or empty when none is. */
    fun selectedSeasonId(): String?

    /** Every episode of the series. */
    fun loadAllEpisodes(): Single<List<ContentData>>

    /** The episodes of the season [seasonId] (the caller passes a picked, non-empty id). */
    fun loadEpisodes(seasonId: String?): Single<List<ContentData>>
}
