/*
 * Log tag for the mobile menu classes, taken from the view model's simple class name.
 */
package app.menu

internal val MTag = MobileMenuViewModel::class.java.simpleName
