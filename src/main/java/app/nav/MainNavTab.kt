/*
 * Immutable description of one main navigation tab. Every property has a default, so an instance
 * can be built without arguments.
 */
package app.nav

data class MainNavTab(
    val id: String = "",
    val viewId: Int = 0,
    val displayElement: String = "",
    val labelKey: String = "",
    val accessibilityKey: String = "",
    val icon: Int? = 0,
    val deeplink: String = "",
    val automationId: String = "",
    val isGreyOut: Boolean = false
)
