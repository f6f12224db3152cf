package rowpresenters

/** The presenter that draws a details page's content row. CallbackDispatcher kind 13 is its only user. */
class RowPresenter
