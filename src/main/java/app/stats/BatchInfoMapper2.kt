/*
 * Turns each upstream batch-info item into a Completable that runs a TaskRunnable with id 0 on
 * subscription and, once that completes, logs the batch through DispatchRunnable case 0.
 */
package app.stats

import io.reactivex.rxjava3.functions.Function as Function2

class BatchInfoMapper2<T, R>(thirdPartyAppStatisticsHandler: ThirdPartyAppStatisticsHandler) : Function2<Any, Any> {
    val logger: ThirdPartyAppStatisticsHandler = thirdPartyAppStatisticsHandler

    override fun apply(t: Any): Any {
        val batchInfo = t as ThirdPartyAppStatisticsHandler.BatchInfo
        val handler = logger
        val task = TaskRunnable(0, batchInfo, handler)
        return io.reactivex.rxjava3.core.Completable.fromAction(task).doOnComplete(DispatchRunnable(handler, batchInfo))
    }
}
