/*
 * Shows a single movie recording's details by placing a MovieRecordingDetailsFragment, given the
 * recording id, into the layout. The fragment field links the steps: onCreate creates it,
 * getScreenName reads its isRecurring flag, and refreshUI asks it to rebind.
 */
package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import alert.ErrorAlert
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R

/**
 * Activity to control Recording details
 */
class MovieRecordingDetailActivity : BaseDetailActivity() {

    /** The recording's id: the last segment of its link (DeepLinkBuilder: .../details/recording/ID), or the "ref_id" extra. */
    val refId: String? get() = intent.data?.lastPathSegment ?: intent.getStringExtra("ref_id")
    /**
     * Both views are looked up in onCreate and are null until then.
     */
    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null

    /**
     * Reads the lateinit fragment, so calling this before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    override fun getScreenName(): String =
        if (fragment.isRecurring) {
            "Movie Recording Actions/Scheduled"// for scheduled Recording
        } else {
            "Movie Recording Actions/Recorded"// for Existing Recording
        }

    lateinit var fragment: MovieRecordingDetailsFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_movie_recording)
        val bundle = Bundle()
        // refId is null when the intent has neither a link nor the extra, and it is then stored as
        // null.
        bundle.putString("mRefId", refId)
        fragment = MovieRecordingDetailsFragment()
        fragment.arguments = bundle
        // commit only schedules the transaction, so the fragment is not yet attached when onCreate
        // returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.recording_fragment, fragment)
            .commit()
        setupActionBar()
        recyclerView = findViewById<RecyclerView>(R.id.feed_list)
        progressBar = findViewById<ProgressBar>(R.id.loading_progress)
    }

    override fun refreshUI(action: String) {
        // Only this exact action rebinds the fragment's recording data; any other action is
        // ignored.
        if ("com.symerex.mobiconnect.REFRESH_UI" == action) {
            fragment.bindRecordingData()
        }
    }

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null
}
