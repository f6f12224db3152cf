/*
 * Lets a fragment report whether user interaction is currently blocked.
 */
package app.media.session3

interface BlockableFragment {
    fun isInteractionBlocked(): Boolean
}
