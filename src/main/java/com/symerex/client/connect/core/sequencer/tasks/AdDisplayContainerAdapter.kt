package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.widget.FrameLayout

/**
 * The view group the ads SDK's display container draws into during the preload
 * (app.browse.CallbackDispatcher, its only user); it is never attached to a screen.
 */
class AdDisplayContainerAdapter(context: Context) : FrameLayout(context)
