/*
 * Pairs a blackout state with the state it changes to; data class equality compares both.
 */
package app.blackout

import com.symerex.client.connect.core.media.blackout.BlackoutState

data class BlackoutStateTransition(val from: BlackoutState, val to: BlackoutState)
