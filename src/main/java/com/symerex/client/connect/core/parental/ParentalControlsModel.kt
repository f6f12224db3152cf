package com.symerex.client.connect.core.parental

import android.content.Context
import app.alerts.EasAlertSupplier
import app.browse.DeferredContentLoader
import app.series.DeferredActionSupplier
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.AuthManagerServiceApi
import com.symerex.client.rest.CoreAPI
import com.symerex.platform.identity.dto.Token
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * The account PIN and parental control calls of the PIN screens (ParentalControlsUseCasePerformer).
 * Each call is built when it is subscribed: the PIN check is EasAlertSupplier kind 5 (the identity
 * service's PIN tokens for the active profile), the reset DeferredActionSupplier's PIN arm and the
 * on/off switch DeferredContentLoader kind 2, all read the profile and the session at that time.
 */
class ParentalControlsModel(
    context: Context?,
    /** The core backend; its account calls carry the profile's session token. */
    @JvmField val accountService: CoreAPI,
    @JvmField val parentalApi: AuthManagerServiceApi,
    @JvmField val authController: AuthController,
    @JvmField val profileManager: ProfileManager,
) {

    @JvmField
    val appContext: Context = requireNotNull(context) { "ParentalControlsModel needs the screen's context" }.applicationContext

    /** The active profile, whose session asks for the PIN check or change ("" with none). */
    fun getProfileId(): String = profileManager.activeProfileId

    /** Whether parental control and the PIN are both on for the active profile's account. */
    fun isParentalControlEnabled(): Boolean = profileManager.isParentalControlsEnabled

    /** True when the identity service gives tokens for [pin]; a refused PIN ends in its error. */
    @Suppress("UNCHECKED_CAST")
    fun verifyPin(pin: String): Single<Boolean> =
        Single.defer(EasAlertSupplier(5, this, pin) as Supplier<SingleSource<Token>>)
            .map { token -> !token.accessToken.isNullOrEmpty() }

    /** Sets [pin] as the account PIN (a reset after signing in again: no current PIN is sent). */
    @Suppress("UNCHECKED_CAST")
    fun resetParentalPin(pin: String): Completable =
        Completable.defer(DeferredActionSupplier(PIN_RESET, this, pin) as Supplier<CompletableSource>)

    /** Switches the account's parental control to the opposite of its current state. */
    @Suppress("UNCHECKED_CAST")
    fun updateParentalControlRating(): Completable =
        Completable.defer(DeferredContentLoader(this, 2) as Supplier<CompletableSource>)

    private companion object {
        /** DeferredActionSupplier's PIN arm is its default: any case but 0 and 1. */
        const val PIN_RESET = 2
    }
}
