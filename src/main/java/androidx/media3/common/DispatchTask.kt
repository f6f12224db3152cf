/*
 * Runs one of several deferred actions chosen by an integer type code, so a single Runnable class
 * can be posted for state delivery, value and exception forwarding, DRM session acquisition, ad
 * session attachment, bitmap delivery and accessibility announcements. Target and payload are
 * untyped and are cast by type only when run executes, so a mismatched pair fails then with
 * ClassCastException. Any code outside 0 to 9 falls through to the accessibility branch.
 */
package androidx.media3.common

import ads.AdSupport
import ads.AdTagSession
import advertising.AdState
import android.graphics.Bitmap
import android.view.accessibility.AccessibilityEvent
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.symerex.client.connect.core.util.AccessibilityHelper
import signal.StateListener
import video.VideoCallback
import video.VideoEventDispatcher
import video.VideoPipeline

class DispatchTask(val type: Int, val target: Any, val payload: Any) : Runnable {

	override fun run() {

		when (type) {

			0 -> {
				// The state is read when the task runs, not when it was created, so the listener
				// sees whatever state the session holds at that moment.
				val state = (target as SessionState).currentState()
				(payload as StateListener).onStateChanged(state)
			}

			1 -> {
				target as androidx.media3.exoplayer.audio.b_2
				val listener = target.b
				listener.`this$0`.r.r0(payload as Exception)
			}

			2 -> {
				target as androidx.media3.exoplayer.audio.b_2
				payload as androidx.media3.exoplayer.f_2

				synchronized(payload) {}
				target.b.`this$0`.r.H0(payload)
			}

			3 -> {
				target as DefaultDrmSessionManager.c_2
				val manager = target.`this$0`

				// Acquisition is skipped when the manager's p is zero or the target's d flag is
				// set; otherwise t must be non-null or the !! throws, and the target joins n only
				// after c is assigned.
				if (manager.p != 0 && !target.d) {
					val looper = manager.t!!
					payload as androidx.media3.common.a_2
					target.c = manager.f(looper, target.b, payload, false)

					manager.n.add(target)
				}
			}

			4 -> {
				target as androidx.media3.exoplayer.drm.a_2.a_3

				payload as androidx.media3.exoplayer.drm.a_2
				payload.u0(target.a, target.b)
			}

			5 -> {
				target as AdTagSession
				payload as androidx.media3.exoplayer.D_2
				payload.j(target)
			}

			6 -> {
				target as AdsMediaSource
				payload as AdsMediaSource.c_2

				val adsId = target.p as List<*>
				val adsLoader = target.m

				SeriesCallback.checkState("Set player using adsLoader.setPlayer before preparing the player.", adsLoader.playerSet)

				val sessions = adsLoader.sourceSessions
				// An empty sessions map means this is the first source to attach, so the loader
				// switches to nextPlayer; if that is null the method returns and no session is
				// mapped for this source.
				if (sessions.isEmpty()) {
					val nextPlayer = adsLoader.nextPlayer
					adsLoader.player = nextPlayer
					if (nextPlayer == null) {
						return
					}
					nextPlayer.P(adsLoader.playerListener)
				}

				val sessionsByAdsId = adsLoader.sessionsByAdsId
				var session = sessionsByAdsId[adsId]
				val viewProvider = target.n
				// Sessions are shared per ads id, so two sources with equal id lists map to one
				// AdTagSession, created on first use with this source's view group.
				if (session == null) {
					val adViewGroup = viewProvider.getAdViewGroup()
					if (!sessionsByAdsId.containsKey(adsId)) {
						sessionsByAdsId[adsId] = AdTagSession(adsLoader.context, adsLoader.configuration, adsLoader.sdkFactory, adsLoader.supportedMimeTypes, target.o, adsId, adViewGroup)
					}
					session = sessionsByAdsId[adsId]
				}
				session!!
				sessions[target] = session

				val listeners = session.eventListeners
				val empty = listeners.isEmpty()
				listeners.add(payload)
				// Only the first listener on a session resets volume and progress and registers
				// obstructions; later listeners just receive the current ad playback state unless
				// it is EMPTY.
				if (!empty) {
					if (AdState.EMPTY != session.adPlaybackState) {
						payload.b(session.adPlaybackState)
					}
				} else {
					session.volumePercent = 0
					session.lastContentProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY
					session.lastAdProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY
					session.notifyPendingLoadError()

					val adsManager = session.adsManager
					if (AdState.EMPTY != session.adPlaybackState) {
						payload.b(session.adPlaybackState)
					} else if (adsManager != null) {
						val times = AdSupport.toTimes(adsManager.getAdCuePoints())
						session.adPlaybackState = AdState(session.adsId, times)
						session.updateAdPlaybackState()
					}

					for (overlay in viewProvider.getAdOverlayInfos()) {
						val view = overlay.view
						// Purpose code 1 maps to VIDEO_CONTROLS, 2 to CLOSE_AD and 4 to
						// NOT_VISIBLE; any other code, such as 3, becomes OTHER.
						val purpose = when (overlay.purpose) {
							1 -> FriendlyObstructionPurpose.VIDEO_CONTROLS
							2 -> FriendlyObstructionPurpose.CLOSE_AD
							4 -> FriendlyObstructionPurpose.NOT_VISIBLE
							else -> FriendlyObstructionPurpose.OTHER
						}
						val obstruction = ImaSdkFactory.getInstance().createFriendlyObstruction(view, purpose, overlay.reasonDetail)
						session.displayContainer.registerFriendlyObstruction(obstruction)
					}
				}

				adsLoader.updateCurrentAds()
			}

			7 -> {
				target as VideoPipeline.Handle
				(payload as VideoCallback).onEvent()
			}

			8 -> {
				target as VideoEventDispatcher

				target.listener.`this$0`.r.s0(payload as Exception)
			}

			9 -> {
				PlayerView.a(target as PlayerView, payload as Bitmap)
			}

			else -> {
				target as AccessibilityHelper
				payload as String
				val obtain = AccessibilityEvent.obtain()
				// TYPE_ANNOUNCEMENT
				obtain.eventType = 16384
				obtain.text.add(payload)
				target.accessibilityManager.sendAccessibilityEvent(obtain)
			}

		}

	}

}
