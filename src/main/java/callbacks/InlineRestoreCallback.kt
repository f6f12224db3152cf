package callbacks

import android.view.View
import app.performance.PerformanceTask
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.epg.EpgSeriesEntry
import io.reactivex.rxjava3.functions.Consumer
import tv.inline.CymeVanPresenter
import tv.inline.CymeVanView

/**
 * Shows again the inline info that was open when the guide's state was saved: once the focused
 * program's details are loaded, it is selected on its program view and the info takes the focus.
 */
class InlineRestoreCallback(
    private val renderer: CymeVanPresenter,
    private val infoView: CymeVanView,
    private val programView: View,
    private val channelId: String?,
    private val program: EpgSeriesEntry,
) : Consumer<EpgProgramEntry> {
    override fun accept(entry: EpgProgramEntry) {
        renderer.contentId = channelId
        renderer.selectProgram(programView, entry, PerformanceTask(-1L, -1L, "epg_inline_restore"))
        if (!infoView.getView().requestFocus()) {
            programView.requestFocus()
        }
    }
}
