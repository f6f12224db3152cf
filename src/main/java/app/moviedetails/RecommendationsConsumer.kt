/*
 * Publishes a recommendations response to recommendationsLiveData as SUCCESS only when the list
 * has entries; an empty list leaves the current value unchanged.
 */
package app.moviedetails

import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.moviedetails.MovieDetailsViewModel.RecommendationsResource
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.StringUtils

class RecommendationsConsumer(val viewModel: MovieDetailsViewModel) : Consumer2<Any> {
    override fun accept(response: Any) {
        // A response that is not a List throws ClassCastException.
        val items = response as List<*>
        if (StringUtils.isNotEmpty(items)) {
            val resource = RecommendationsResource(DataRequestStatus.SUCCESS, items, null)
            viewModel.recommendationsLiveData.setValue(resource)
        }
    }
}
