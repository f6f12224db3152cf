/*
 * Log tag shared by the menu classes, taken from ProfileSwitcher's simple class name.
 */
package com.symerex.client.connect.mobile.menu

object MenuLogTag {
    val TAG = ProfileSwitcher::class.java.simpleName
}
