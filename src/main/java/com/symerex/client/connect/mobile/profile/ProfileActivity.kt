/*
 * Lets the user pick a profile from the loaded list and switches the active profile on request.
 * onCreate gets ProfileViewModel and attaches observers for the current profile and for
 * profile-switch errors. It then shows the profiles as a two-column grid on mobile or a horizontal
 * row otherwise. switchProfile disables the rows, shows the loading view and subscribes to the
 * profile manager's switch on the main thread. onDestroy detaches the adapter and drops the view
 * references.
 */
package com.symerex.client.connect.mobile.profile

import alert.ErrorAlert
import epg.SingleResultObserver
import app.movies.DataObserver
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.profile.ProfileViewModel
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.recordings.screens.RecordingsResultObserver
import com.symerex.client.rest.data.Profile
import adapters.ProfileAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.os.Bundle
import android.view.View
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * [BaseDetailActivity] for displaying and interacting with profiles
 */
open class ProfileActivity : BaseDetailActivity() {
    /**
     * These are nullable because onDestroy clears them; any later !! access on them throws.
     */
    var profileList: RecyclerView? = null
    var loadingView: View? = null
    /**
     * Assigned at the start of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileViewModel: ProfileViewModel

    final override fun getScreenName(): String {
        return "Select Profile"
    }

    final override fun getOnErrorListener(): ErrorAlert.ErrorListener? {
        return null
    }

    final override fun refreshUI(string: String?) {}
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        profileViewModel.currentProfile.observe(this, DataObserver(this, 3))
        profileViewModel.profileSwitchErrors.observe(this, RecordingsResultObserver(this, 3))
        setContentView(R.layout.profile_select)
        loadingView = findViewById(R.id.loading)
        profileList = findViewById(R.id.profile_list)
        val layoutManager: RecyclerView.LayoutManager
        // For example, four profiles on mobile fill two rows of two; otherwise they sit side by
        // side in one scrolling row.
        layoutManager = if (AppManager.isMobile) {
            GridLayoutManager(this, 2)
        } else {
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        }
        profileList!!.setLayoutManager(layoutManager)
        // filterNotNull drops null entries, so the adapter never sees a null profile, and the list
        // itself is never null despite its declared type.
        val profiles: List<Profile>? = AppManager.dependencies.getProfileManager().loadedProfiles.filterNotNull()
        val genAdapter = ProfileAdapter()
        genAdapter.contentList = profiles
        genAdapter.context = this
        profileList!!.setAdapter(genAdapter)
    }

    /**
     * super is not called, so the back button cannot leave this screen.
     */
    final override fun onBackPressed() {
        // don't back press.
    }

    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updating the stored intent makes later getIntent calls return the newest intent, not the
        // one that first started the activity.
        setIntent(intent)
    }

    final override fun onDestroy() {
        // The adapter is detached before the list reference is dropped, and all view references
        // are released before super.onDestroy runs.
        profileList!!.adapter = null
        profileList = null
        loadingView = null
        super.onDestroy()
    }

    fun setItemsClickable(clickable: Boolean) {
        // This touches only the rows currently attached to the RecyclerView; rows bound later,
        // such as after scrolling, are not changed here.
        for (i in 0 until profileList!!.getChildCount()) {
            profileList!!.getChildAt(i).setClickable(clickable)
        }
    }

    fun switchProfile(profileId: String) {
        // Disabling the rows blocks a second tap while a switch is in flight. Nothing in this
        // method re-enables them or hides the loading view.
        setItemsClickable(false)
        loadingView!!.setVisibility(View.VISIBLE)
        // observeOn moves the observer's callbacks to the main thread, where views may be touched.
        profileViewModel.profileManager.switchActiveProfileSingle(profileId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SingleResultObserver(11, profileViewModel, profileId))
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
