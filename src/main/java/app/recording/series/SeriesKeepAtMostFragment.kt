/*
 * Dialog fragment listing the "keep at most" choices for a series recording as buttons built in
 * code. onViewCreated creates a KeepAtMostPresenter whose close action dismisses on Fire TV and
 * otherwise calls closeCallback.onBack. When seriesOptionsModel is set, it adds one button per
 * presenter option, tagged with the option's value, plus a close-button handler. onResume needs
 * keepAtMostPresenter and seriesOptionsModel to be set, and selects and focuses the button whose
 * tag equals the model's value.
 */
package app.recording.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.screens.BaseTvDialogFragment
import app.ui.handlers.OptionClickListener
import app.alerts.ViewClickHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.KeepAtMostPresenter
import com.symerex.client.connect.core.recording.OptionsListener
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingRequest
import com.symerex.client.connect.core.ui.AnimatedButton

class SeriesKeepAtMostFragment : BaseTvDialogFragment() {
    var keepAtMostPresenter: KeepAtMostPresenter? = null
    var seriesOptionsModel: SeriesRecordingRequest? = null
    var contentData: ContentData? = null
    var closeCallback: OptionsListener? = null

    override fun getTitle(): String {

        return String.format("Series Recording Actions/Keep At Most", contentData?.getTitle())
    }

    override fun onCreateView(
        inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.d_3_series_keep_at_most, root, false)
    }

    override fun onResume() {

        AppLogger.getInstance().contentInfo.updateSeriesData(contentData)
        super.onResume()
        if (view != null && requireView().isShown) {
            // Tags are boxed Ints, so findViewWithTag matches by equals on the value; with no
            // match the lookup returns null and the cast throws.
            val selectedView = (keepAtMostPresenter!!.holder.container.findViewWithTag<View>(seriesOptionsModel!!.value)) as AnimatedButton
            selectedView.isSelected = true
            selectedView.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        val presenter = KeepAtMostPresenter(view as ViewGroup) {

            if (AppManager.isFireTV()) {
                dismiss()
            } else {
                closeCallback?.onBack()
            }
        }
        keepAtMostPresenter = presenter
        // With no model, neither the option buttons nor the close-button listener are added.
        seriesOptionsModel?.let { model ->
            presenter.model = model
            val context = presenter.context
            // One button per "keep at most" option
            for (option in presenter.options) {
                val button = AnimatedButton(context)
                // Every option button gets the same id.
                button.id = 2131428108
                val size = context.resources.getDimension(2131165696).toInt()
                // Buttons are square, size by size; the margins are set on params after the
                // assignment, which still takes effect because the button holds this same object.
                val params: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(size, size)
                button.layoutParams = params
                val margin = context.resources.getDimension(2131165697).toInt()
                params.setMargins(margin, margin, margin, margin)
                button.setBackgroundResource(2131231255)
                button.setTextAppearance(context, 2132083169)
                val value = option.value
                // An option value of -1 shows a string resource instead of option.title.
                button.text = if (value == -1) context.getString(2132017935) else option.title
                // The tag is the value that onResume searches for.
                button.tag = value
                presenter.holder.container.addView(button)
                // Each click goes to an OptionClickListener built with 1, the option and the
                // presenter.
                button.setOnClickListener(OptionClickListener(1, option, presenter))
                // On Fire TV every button keeps the text appearance set above; elsewhere the
                // model's current value gets one style and every other option another.
                if (!AppManager.isFireTV()) {
                    // Highlight the option currently stored in the model
                    if (value == presenter.model.value && !AppManager.isFireTV()) {
                        button.setTextAppearance(context, 2132083168)
                    } else {
                        button.setTextAppearance(context, 2132083167)
                    }
                }
            }
            // The close button is handled by a ViewClickHandler built with the presenter and 6.
            presenter.holder.closeButton.setOnClickListener(ViewClickHandler(presenter, 6))
        }
    }
}
