package com.symerex.client.connect.tv

import android.os.Bundle
import androidx.collection.CircularArray
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.screens.ContentSource
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData

/**
 * The TV shell's screen stack: screens replace each other in [containerId] of [activity], overlays
 * are added on top, and back pops both. While navigation is blocked (e.g. a PIN prompt) no screen
 * is shown. The shell supplies what depends on its screens: the details screen of a content, the
 * menu, the loading screen and refreshing.
 */
abstract class BrowseController(
    @JvmField val activity: FragmentActivity,
    @JvmField val containerId: Int
) : ContentSource {

    val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    /** The screens under the current one that back returns to, the newest last. */
    val backStack = CircularArray<Fragment>()

    var currentFragment: Fragment? = null
        private set(value) {
            field = value
            playbackFragment = value as? PlaybackBaseFragment
        }

    val currentScreen: Fragment?
        get() = currentFragment

    /** The screen or overlay on top, under the name the EAN alert flow asks for it (app.alerts.EanAlertSupplier kind 0). */
    val currentOverlay: Fragment?
        get() = currentFragment

    /** The screen on top when it is a player screen (the standby screen's and the recording overlay's host): kept with [currentFragment]. */
    @JvmField
    var playbackFragment: PlaybackBaseFragment? = null

    val hostFragment: Fragment
        get() = checkNotNull(playbackFragment) { "No playback fragment" }

    /** The player screen, which gets the keys first. */
    val fragment: PlaybackBaseFragment
        get() = checkNotNull(playbackFragment) { "No playback fragment" }

    var isNavigationBlocked = false

    /** False between onPause and onResumeFragments: transactions then commit allowing state loss. */
    var canCommit = true

    abstract fun createDetails(content: ContentData, extras: Bundle?): Fragment

    abstract fun refresh(force: Boolean)

    abstract fun setRefreshing(refreshing: Boolean)

    /** Continues the flow that a blocked navigation held back, e.g. after the PIN was entered. */
    abstract fun resumeFlow()

    /** Shows the menu (the screens over the player) where it was hidden. */
    abstract fun showMenu()

    /** Hides the menu, so the player shows full screen. */
    abstract fun hideMenu(animate: Boolean)

    /** Shows the menu unless it shows already. */
    abstract fun ensureMenuVisible()

    abstract fun showLoadingFragment(content: ContentData)

    abstract fun setEnabled(enabled: Boolean)

    fun refresh() = refresh(false)

    fun setBlocked(blocked: Boolean) {
        isNavigationBlocked = blocked
    }

    fun setInputBlocked(blocked: Boolean) = setBlocked(blocked)

    fun canShow(ignoreBlock: Boolean): Boolean =
        (ignoreBlock || !isNavigationBlocked) && !activity.isFinishing

    /** Shows [fragment] in place of the current screen; with [addToBackStack] back returns here. */
    @JvmOverloads
    open fun showFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        if (isNavigationBlocked) return
        if (fragment is DialogFragment) {
            fragment.show(fragmentManager, fragment.javaClass.simpleName)
            return
        }
        if (!addToBackStack && !backStack.isEmpty()) {
            // In place of a screen that back leaves (e.g. the PIN screens after Change PIN): it takes that
            // screen's entry, so back leaves it too (replaced off the back stack, it stayed added under the one back returned to).
            fragmentManager.popBackStack()
            currentFragment = backStack.popLast()
            push(fragmentManager.beginTransaction().replace(containerId, fragment), true)
            currentFragment = fragment
            return
        }
        val transaction = fragmentManager.beginTransaction().replace(containerId, fragment)
        push(transaction, addToBackStack)
        currentFragment = fragment
    }

    fun show(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)

    /**
     * Brings the browse menu back over the player once a dialog on top of it is dismissed
     * (tv.DismissHandler, its only user): [showMenu] when [canShow] allows it for [ignoreBlock].
     * The menu opens without an animation, so [animate] changes nothing.
     */
    fun show(ignoreBlock: Boolean, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        if (canShow(ignoreBlock)) showMenu()
    }
    fun addFragment(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)
    fun navigateTo(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)
    fun openFragment(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)
    @JvmOverloads
    fun pushFragment(fragment: Fragment, addToBackStack: Boolean = true) = showFragment(fragment, addToBackStack)
    fun present(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)
    fun showDialog(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)

    /** Adds [fragment] over the current screen; back removes it. */
    open fun showOverlay(fragment: Fragment) {
        if (isNavigationBlocked) return
        push(fragmentManager.beginTransaction().add(containerId, fragment), true)
        currentFragment = fragment
    }

    /** Hides [fragment] through its own manager (the loading screen is the TV main screen's child; it is shown again for the next tune). */
    fun hideFragment(fragment: Fragment) {
        commit(fragment.parentFragmentManager.beginTransaction().hide(fragment))
        if (currentFragment === fragment) {
            currentFragment = if (backStack.isEmpty()) null else backStack.last
        }
    }

    fun openContent(content: ContentData, extras: Bundle?) = showFragment(createDetails(content, extras), true)
    fun openDetails(content: ContentData, extras: Bundle?) = openContent(content, extras)
    fun showDetails(content: ContentData, extras: Bundle?) = openContent(content, extras)
    fun openPage(content: ContentData, extras: Bundle?) = openContent(content, extras)

    /**
     * Returns to the previous screen. With none left, [finishWhenEmpty] closes the activity.
     * @return whether a screen was popped
     */
    fun goBack(finishWhenEmpty: Boolean): Boolean {
        if (backStack.isEmpty()) {
            if (finishWhenEmpty) activity.finish()
            return false
        }
        fragmentManager.popBackStack()
        currentFragment = backStack.popLast()
        return true
    }

    /** Back on a screen (PlaybackBaseFragment's BACK): pops it, or with none stacked hides it over the player (full-screen TV). */
    fun goBack() {
        if (!goBack(false)) currentFragment?.let { commit(fragmentManager.beginTransaction().hide(it)) }
    }

    fun popScreen(finishWhenEmpty: Boolean) = goBack(finishWhenEmpty)
    fun close(finishWhenEmpty: Boolean) = goBack(finishWhenEmpty)
    fun exit(finishWhenEmpty: Boolean) = goBack(finishWhenEmpty)
    fun onDismiss(finishWhenEmpty: Boolean) = goBack(finishWhenEmpty)
    fun dismissCurrent(finishWhenEmpty: Boolean) = goBack(finishWhenEmpty)

    fun canHandleBack(ignoreBlock: Boolean): Boolean =
        (ignoreBlock || !isNavigationBlocked) && !backStack.isEmpty()

    /** Whether the screen on top can be dismissed now ([ignoreBlock]: even while navigation is blocked). */
    fun shouldDismiss(ignoreBlock: Boolean): Boolean = canHandleBack(ignoreBlock)

    /**
     * Dismisses the screen on top unless navigation is blocked ([ignoreBlock] dismisses it anyway);
     * with none left, [finishWhenEmpty] closes the activity. @return whether a screen was popped
     */
    fun dismiss(ignoreBlock: Boolean, finishWhenEmpty: Boolean): Boolean =
        (ignoreBlock || !isNavigationBlocked) && goBack(finishWhenEmpty)

    /** Pops the screen on top (an overlay or details screen), never finishing the activity. */
    fun closeOverlay(ignoreBlock: Boolean): Boolean = canHandleBack(ignoreBlock) && goBack(false)

    /** Drops every screen above the root one. */
    fun clearStack() {
        if (backStack.isEmpty()) return
        val root = backStack.first
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        backStack.clear()
        currentFragment = root
    }

    /** Back to the root screen, shown again when back had hidden it over the player. */
    fun showRoot() {
        clearStack()
        currentFragment?.takeIf { it.isHidden }?.let { commit(fragmentManager.beginTransaction().show(it)) }
    }

    fun popToRoot() = clearStack()

    fun createFragment(content: ContentData, extras: Bundle?) = createDetails(content, extras)

    /** Dismisses the dialogs shown over the screens (e.g. before the guide or catch-up opens). */
    fun dismissDialogs() {
        for (shown in fragmentManager.fragments) {
            if (shown is DialogFragment) {
                shown.dismissAllowingStateLoss()
            }
        }
    }

    /** Dismisses the dialogs over the screens and drops every screen above the root one. */
    fun closeOverlays() {
        dismissDialogs()
        clearStack()
    }

    /**
     * Pops screens until one of [screenClass] is the current one; does nothing when no screen of
     * that class stands in the back stack.
     */
    fun popBackStackTo(screenClass: Class<*>) {
        if (screenClass.isInstance(currentFragment)) return
        var found = false
        for (i in 0 until backStack.size()) {
            if (screenClass.isInstance(backStack.get(i))) found = true
        }
        if (!found) return
        while (!screenClass.isInstance(currentFragment) && goBack(false)) {
            // pops one screen a turn
        }
    }

    /** Shows [fragment] in place of the current screen, which back then no longer returns to. */
    fun replaceTopFragment(fragment: Fragment) = showFragment(fragment, false)

    /**
     * Hands a deep link's [action] to the current screen when it takes flow actions.
     * @return whether a screen took it
     */
    fun navigate(action: com.symerex.client.connect.core.flow.FlowAction): Boolean {
        val screen = currentFragment as? PlaybackBaseFragment ?: return false
        screen.setFlowAction(action)
        return true
    }

    /**
     * Opens the TV search screen, with [query] typed in when one is given (e.g. from the remote); the
     * back stack keeps at most one (an earlier one is popped to and replaced).
     */
    fun openSearch(query: String?) {
        val search = com.symerex.client.connect.tv.search.SearchFragment()
        search.arguments = Bundle().apply { putString(com.symerex.client.connect.tv.search.SearchFragment.ARG_QUERY, query) }
        popBackStackTo(com.symerex.client.connect.tv.search.SearchFragment::class.java)
        if (currentFragment is com.symerex.client.connect.tv.search.SearchFragment) {
            replaceTopFragment(search)
        } else {
            openFragment(search, true)
        }
    }

    private fun push(transaction: androidx.fragment.app.FragmentTransaction, addToBackStack: Boolean) {
        if (addToBackStack) {
            transaction.addToBackStack(null)
            currentFragment?.let { backStack.addLast(it) }
        }
        commit(transaction)
    }

    protected fun commit(transaction: androidx.fragment.app.FragmentTransaction) {
        if (canCommit) transaction.commit() else transaction.commitAllowingStateLoss()
    }

    /** Shows [fragment] in place of the current screen (the name the profile rows navigate by). */
    fun navigate(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)

    /** Shows (or hides) the loading state while content opens, e.g. from a deep link. */
    fun setLoading(loading: Boolean) = setRefreshing(loading)

    /** Back to the root screen, e.g. before a deep link plays its content. */
    fun reset() = clearStack()

    /** The activity the screens are shown in, as the playback checks show their alerts over it. */
    val host: FragmentActivity
        get() = activity

    /** Closes the overlay on top (the standby screen when the app comes back from the background). */
    fun hideOverlay() {
        closeOverlay(true)
    }

    /** The context a playback request is sent from (app.playflow.PlaybackRequestSender): the activity. */
    val requestContext: FragmentActivity
        get() = activity

    /** Whether the screens now opening were asked for by a deep link (set before the linked content opens). */
    var openedFromDeepLink = false
        private set

    /** Marks the screens that open next as opened by a deep link (dispatch3 TaskDispatcher kind 21). */
    fun setFromDeepLink(fromDeepLink: Boolean) {
        openedFromDeepLink = fromDeepLink
    }
}
