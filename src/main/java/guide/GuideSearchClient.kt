package guide

import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.core.Observable

/**
 * Guide program searches on one [GuideAPI]. Its only user is the series-program stream of
 * core.recording.RecordingSupplier (through core.pcd.ProgramSearchFunction kind 1).
 */
class GuideSearchClient(val guideApi: GuideAPI) {

    /**
     * The guide's programs with the given ids, one search; a non-empty [channelId] (the lineup
     * value when super-aggregated) is sent as "lineup". No ids: no search, nothing emitted.
     */
    fun searchPrograms(programIds: List<String>, channelId: String?): Observable<ProgramData> {
        if (programIds.isEmpty()) {
            return Observable.empty()
        }
        val params = HashMap<String, String>()
        params["program_ids"] = programIds.joinToString(",")
        params["ref_types"] = "program"
        if (!channelId.isNullOrEmpty()) {
            params["lineup"] = channelId
        }
        return guideApi.searchDetails(null, params)
            .flatMapIterable { response -> response.hits.orEmpty().mapNotNull { it.result?.program } }
    }
}
