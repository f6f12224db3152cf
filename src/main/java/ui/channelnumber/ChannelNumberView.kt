/*
 * Callbacks ChannelNumberPresenter implements; handleBack returns whether back was handled.
 */
package ui.channelnumber

interface ChannelNumberView {
	fun handleBack(): Boolean
	fun openSeriesNetworks()
	fun openProgramGuide()
	fun onDigitEntered(number: Int)
}
