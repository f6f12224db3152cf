package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * The start-up step that runs the app check (callbacks.AppCheckHelper): app.browse.CallbackDispatcher2
 * is the check's AppCheckHelper.Listener and ends the step with taskError when the check fails. The
 * check itself is the subclass's execute.
 */
abstract class AppCheckTask(context: Context?) : SequencerTask(context)
