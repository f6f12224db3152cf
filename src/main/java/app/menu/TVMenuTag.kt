/*
 * Log tag for the TV menu classes, taken from the view model's simple class name.
 */
package app.menu

internal val TVMenuTag = TVMenuViewModel::class.java.simpleName
