/*
 * Plain holder pairing a MovieDetailsActivity with a MovieContent; it has no methods.
 */
package app.moviedetails2;

import app.series.MovieContent;

import com.symerex.client.connect.mobile.details.MovieDetailsActivity;

public final class MovieDetailsHolder {
    public static final int NO_STATE = 0;
    public MovieDetailsActivity activity;
    public MovieContent presenter;
}
