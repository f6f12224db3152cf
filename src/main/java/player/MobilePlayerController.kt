package player

import media.PlayerCallback

/**
 * The phone's player controller; its [Callback] hears when the player is released.
 */
interface MobilePlayerController {
    interface Callback : PlayerCallback
}
