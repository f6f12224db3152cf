/*
 * Abstract base for detail screens that implement the recording dialog callbacks. A subclass
 * supplies loadContent, which runs once the view exists, and must assign spinner before any show
 * or hide call. showSpinner and hideSpinner only toggle that ProgressBar. showBlocking and
 * hideBlocking also set and clear FLAG_NOT_FOCUSABLE on the host window, so each showBlocking
 * needs a matching hideBlocking to make the window focusable again.
 */
package com.symerex.client.connect.mobile.details.seriesepisode

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.mobile.BaseTabFragment

abstract class BaseDetailsFragment : BaseTabFragment(), RecordingDialogCallbacks {
    @JvmField
  var title: String? = null
    protected var recyclerView: RecyclerView? = null
  /**
   * Being lateinit, it throws if read before a subclass assigns it, so the spinner callbacks work
   * only after that assignment.
   */
  protected lateinit var spinner: ProgressBar

    protected abstract fun loadContent()

    fun setActionBarTitle(actionBarTitle: String?) {
    val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
    if (supportActionBar != null) {
      supportActionBar.show()
      // Home-as-up is turned off on every call, so these screens show the title with no up arrow.
      supportActionBar.setDisplayHomeAsUpEnabled(false)
      supportActionBar.setTitle(actionBarTitle)
    }
  }

    final override fun showSpinner() {
        setSpinnerVisible(true)
    }

    final override fun hideSpinner() {
    setSpinnerVisible(false)
  }

  private fun setSpinnerVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden spinner takes no layout space.
    spinner.visibility = if (visible) View.VISIBLE else View.GONE
  }

  final override fun showBlocking() {
    // Make the window non-focusable
    if (isAdded) {
      val activity = activity
      if (activity != null) {
        val activityWindow = activity.window
        activityWindow?.setFlags(
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
      }
    }
    // Show the waiting spinner.
    setSpinnerVisible(true)
  }

  final override fun hideBlocking() {
    // Make the window focusable again.
    if (isAdded) {
      val activity = activity
      if (activity != null) {
        val activityWindow = activity.window
        activityWindow?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
      }
    }
    // Hide the waiting spinner.
    setSpinnerVisible(false)
  }

  final override fun showDialog(dialog: DialogFragment) {
    dialog.show(requireActivity().supportFragmentManager, "dialog_fragment")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadContent()
  }

  /** The screen's context for the recording actions' messages; null while the fragment is not attached. */
  override fun context(): android.content.Context? = context
}
