/*
 * Publishes a failed recommendations load as DATA_ERROR carrying the Throwable, then prints its
 * stack trace.
 */
package app.moviedetails

import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.moviedetails.MovieDetailsViewModel.RecommendationsResource
import com.symerex.client.connect.core.util.DataRequestStatus

class RecommendationsErrorConsumer(val viewModel: MovieDetailsViewModel) : Consumer2<Any> {
    override fun accept(e: Any) {
        // Input that is not a Throwable throws ClassCastException before anything is published.
        val error = e as Throwable
        viewModel.recommendationsLiveData.setValue(RecommendationsResource(DataRequestStatus.DATA_ERROR, null, error))
        error.printStackTrace()
    }
}
