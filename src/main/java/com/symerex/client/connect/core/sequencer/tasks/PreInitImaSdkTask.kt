package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * The start-up step that preloads the ads SDK: app.browse.CallbackDispatcher (its AdPreloader arm, the
 * only user) builds the SDK's loader with this task's [context]. The preload itself is the subclass's
 * execute.
 */
abstract class PreInitImaSdkTask(context: Context?) : SequencerTask(context)
