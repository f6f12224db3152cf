package com.symerex.client.util

import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Job

/**
 * Disposing cancels the job. isDisposed turns true only once the job has completed, whether it
 * finished normally or was cancelled.
 */
class JobDisposable(val job: Job) : Disposable {
    override fun dispose() = job.cancel()

    override fun isDisposed(): Boolean = job.isCompleted
}
