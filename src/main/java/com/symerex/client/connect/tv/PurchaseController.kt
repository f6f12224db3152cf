package com.symerex.client.connect.tv

import android.content.Context
import app.playback5.BackgroundPlaybackFragment
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.vending.VendingManager

/**
 * What the TV sign-in sequence needs to keep purchases fresh: the vending manager whose periodic
 * refresher it restarts with the configured interval ("purchase_refresh_policy"), and the player
 * that stops when a refresh shows the content is no longer bought.
 */
class PurchaseController(
    @JvmField val vendingManager: VendingManager,
    @JvmField val clientConfig: ClientConfig,
    @JvmField val context: Context,
    @JvmField val host: TvControllerFragment,
    @JvmField val playerController: BackgroundPlaybackFragment
)
