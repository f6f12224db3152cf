/*
 * Persisted cache row holding an indexed lookup key with a response's timestamp, body, header text
 * and message.
 */
package com.symerex.client.cache

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index

@Entity
data class ClientCacheEntry(
    @Id
    var id: Long = 0,
    @Index val key: String,
    val timestamp: Long,
    val body: String,
    val header: String,
    val message: String
)
