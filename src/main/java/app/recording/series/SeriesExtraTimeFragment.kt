/*
 * Dialog fragment for choosing a series recording's post-roll (extra time) option.
 * showExtraTimeDialog creates it, assigns the options model, listener, content and presenter, and
 * shows it; except on Fire TV it also makes an accessibility announcement. onViewCreated builds a
 * PostRollOptionsView bound to the model, whose listener forwards each change to actionListener
 * and dismisses on close. onResume then selects and focuses the button tagged with the selected
 * post-roll.
 */
package app.recording.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.screens.BaseTvDialogFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.PostRollOptionsView
import com.symerex.client.connect.core.recording.PostRollSelectionListener
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.ResumeCallback
import app.screens.ContentSource

open class SeriesExtraTimeFragment : BaseTvDialogFragment() {
    lateinit var presenter2: PostRollOptionsView
    lateinit var recordingOptions: PostRollSettingsModel
    lateinit var contentData: ContentData
    lateinit var actionListener: PostRollSelectionListener

    companion object {

        @JvmStatic
        fun showExtraTimeDialog(
            contentData: ContentData, recordingOptions: PostRollSettingsModel,
            source: ContentSource, presenter: ResumeCallback, actionListener: PostRollSelectionListener
        ) {

            val postRollFragment = SeriesExtraTimeFragment()
            postRollFragment.recordingOptions = recordingOptions
            postRollFragment.actionListener = actionListener
            postRollFragment.contentData = contentData
            postRollFragment.presenter = presenter
            // source must be a BrowseController, or the cast throws ClassCastException.
            val fm: FragmentManager = (source as BrowseController).fragmentManager
            // The tag is one more than the back-stack count, e.g. two entries give "3".
            postRollFragment.show(fm, (fm.backStackEntryCount + 1).toString())
            if (AppManager.getDeviceType() !== DeviceType.FIRE_TV) {
                AppManager.dependencyProvider
                    .getAccessibilityHelper().announce(
                        AppManager.dependencies
                            .localizedStrings.getString(R.string.d_3_postroll_updating)
                    )
            }
        }
    }

    override fun getTitle(): String {

        contentData.getTitle()
        return "Series Recording Actions/Extra Time"
    }

    override fun onCreateView(
        inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.d_3_extra_time_dialog, root, false)
    }

    override fun onResume() {

        AppLogger.getInstance().contentInfo.updateSeriesData(contentData)
        super.onResume()
        // Runs only while the view is shown; a button tagged with selectedPostRoll must exist,
        // since a failed lookup returns null and the cast to AnimatedButton then throws.
        if (view != null && view!!.isShown) {
            val selectedView = (presenter2.holder.container
                .findViewWithTag<View>(recordingOptions.selectedPostRoll)) as AnimatedButton
            selectedView.isSelected = true
            selectedView.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // presenter2 is assigned here, and the fragment lifecycle runs this before onResume reads
        // it.
        presenter2 = PostRollOptionsView(view as ViewGroup, object : PostRollOptionsView.PostRollOptionsListener {

            override fun onOptionChanged() {

                // Reports the model's selectedPostRoll as it stands when the change callback
                // fires.
                actionListener.onSelected(recordingOptions.selectedPostRoll)
            }

            override fun close() {

                dismiss()
            }
        })
        presenter2.bindModel(recordingOptions)
    }
}
