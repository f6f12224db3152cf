package com.symerex.client.connect.core.sequencer.tasks

/**
 * A start-up step whose failure may be shown to the user: with [showErrors] false a failure passes
 * silently (TaskDispatcher kind 18), otherwise a data error alert is shown.
 */
class ErrorRetryTask(val showErrors: Boolean)
