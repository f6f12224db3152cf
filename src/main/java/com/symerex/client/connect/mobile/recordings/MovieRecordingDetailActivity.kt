package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.details2.BaseMobileActivity
import com.symerex.client.connect.mobile.R

/**
 * Activity to control Recording details
 */
class MovieRecordingDetailActivity : BaseMobileActivity() {

    /**
     * Reads the lateinit fragment, so this getter throws UninitializedPropertyAccessException if
     * it is read before onCreate assigns it.
     */
    override val screenName: String
        get() = if (fragment.isRecurring) {
            "Movie Recording Actions/Scheduled"// for scheduled Recording
        } else {
            "Movie Recording Actions/Recorded"// for Existing Recording
        }

    lateinit var fragment: MovieRecordingDetailsFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_movie_recording)
        val bundle = Bundle()
        // The fragment must read its argument under this same "mRefId" key.
        bundle.putString("mRefId", refId)
        fragment = MovieRecordingDetailsFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.recording_fragment, fragment)
            .commit()
        setActionBar("")
        recyclerView = findViewById<RecyclerView>(R.id.feed_list)
        progressBar = findViewById<ProgressBar>(R.id.loading_progress)
        showPlayerIconIfPlaying(false)
    }

    override fun refreshUI(action: String) {
        if ("com.symerex.mobiconnect.REFRESH_UI" == action) {
            // Only the refresh action rebinds the fragment; any other action is ignored.
            fragment.bindRecordingData()
        }
    }

    override fun onDataLoaded() {

    }
}
