/*
 * Receives the outcome of a movie-details load and writes it into the view model's
 * detailsLiveData. A success is cast to ContentData and stored with SUCCESS. A failure is logged
 * with the current network availability and stored as DATA_ERROR together with the throwable.
 */
package app.moviedetails

import android.app.Application
import io.reactivex.rxjava3.core.SingleObserver as ContentCallback
import app.moviedetails.MovieDetailsViewModel.DetailsResource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.NetworkUtil

class MovieDetailsObserver(val viewModel: MovieDetailsViewModel) : ContentCallback<Any> {

    override fun onSubscribe(d: io.reactivex.rxjava3.disposables.Disposable) {}

    override fun onSuccess(content: Any) {
        // Any emitted value that is not ContentData throws ClassCastException here.
        val data = content as ContentData
        viewModel.detailsLiveData.setValue(DetailsResource(DataRequestStatus.SUCCESS, data, null))
    }

    override fun onError(error: Throwable) {
        // Only %s is filled by String.format, with "a"; the two {} markers are left in the text
        // that is handed to the logger.
        val message = String.format("error thrown during %s get details: {}, network available: {}", "a")
        AppLogger.getInstance().debug(
            "NET003DEBUG", message, error,
            NetworkUtil.isNetworkAvailable(viewModel.getApplication<Application>())
        )
        viewModel.detailsLiveData.setValue(DetailsResource(DataRequestStatus.DATA_ERROR, null, error))
    }

}
