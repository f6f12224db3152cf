package com.symerex.client.reta.android.store

/** Where a stored event is: waiting to be sent, or in a batch being sent. [value] is what the store keeps. */
enum class EventStatus(val value: Int) {
    NEW(0),
    PUBLISHING(1)
}
