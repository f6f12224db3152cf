package com.symerex.client.connect.core.login

import app.di2.AppComponent
import app.di2.DependencyProvider

/**
 * The single-step actions of the login and logout sequences (AppLoginConfig.kt), for the kind
 * runners that run one of them on their own (browse SwitchRunnable 11/12, DeferredRunnable 8).
 * Kotlin callers cannot name the AppLoginConfigKt file facade, so they reach the steps here.
 */
object LoginSteps {

    /** The last step of a login: the profiles are loaded, so the last-logged-in marker is cleared. */
    @JvmStatic
    fun runInitAndFetchProfilesStep(profileManager: ProfileManager) {
        profileManager.clearLastLoggedInProfile()
        ProfileManager.setLastLoggedInProfile()
    }

    /** The last step of a logout: the loaded profiles are dropped, so the next login fetches them again. */
    @JvmStatic
    fun runProfileRefreshStep(profileManager: ProfileManager) {
        profileManager.clearLoadedProfiles()
    }

    /** The logout step that stops the background polling service. */
    @JvmStatic
    fun runStopPolling(provider: DependencyProvider) {
        (provider as AppComponent).component.pollingServiceProvider.get().stopPolling()
    }
}
