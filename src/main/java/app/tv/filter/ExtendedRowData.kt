/*
 * Adds to InlineRowPresenter an optional InlinePlayerHelper payload that stays null until
 * assigned.
 */
package app.tv.filter

import app.playback5.InlinePlayerHelper

class ExtendedRowData : InlineRowPresenter() {
    var payload: InlinePlayerHelper? = null
}
