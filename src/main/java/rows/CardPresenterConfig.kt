package rows

import presenters.TvRecordButtonPresenter

/** How the cards of one carousel row type look: poster (2) or landscape, highlighted, with a record mark. */
class CardPresenterConfig(val rowType: Int) {
    var highlight = false
    var tvRecordButtonPresenter: TvRecordButtonPresenter? = null
    var recordButtonEnabled = false
}
