package presenters

import android.view.View
import app.tv.details.ActionListener

/** A channel card (core.epg.ClickHandler's "load another channel" click): where its action goes, and its two views. */
class ChannelCardPresenter(val actionClickListener: ActionListener) {
    class ViewHolder(val primaryView: View, val secondaryView: View)
}
