package app.movies

/** The retry of the movie details error dialog: loads the screen's movie again. */
class MovieDetailsRetryListener(private val details: MovieDetailsFragment) : Runnable {

    override fun run() {
        details.viewModel.loadMovieDetails(details.requireArguments())
    }
}
