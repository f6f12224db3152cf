package com.symerex.client.reta.android.store

/** One event in the store: its row id, the event as JSON, its [EventStatus] value and when it was stored (ms). */
data class StoredEvent(
    val id: Long,
    val eventString: String,
    val status: Int,
    val createdAt: Long,
)
