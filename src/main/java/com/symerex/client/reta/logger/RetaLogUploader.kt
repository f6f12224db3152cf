package com.symerex.client.reta.logger

import app.reta.EventPipeline

/** Sends what the pipeline's pending loggers hold now (TaskDispatcher kind 27, the periodic upload). */
class RetaLogUploader(private val pipeline: EventPipeline) {
    fun upload() {
        pipeline.pendingEventLogger.forEach { it?.flush() }
    }
}
