package com.symerex.client.cache

import android.content.Context
import android.util.Log
import com.symerex.client.util.NamedThreadFactory
import io.objectbox.Box
import io.objectbox.BoxStore
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.ByteString.Companion.encodeUtf8

/**
 * An Okhttp3 cache implementation backed by ObjectBox.
 *
 * @param context Non-null application Android Context.
 * @param expiryInSeconds Cache entry time-to-live in seconds.
 */
class ObjectboxClientCache(context: Context, expiryInSeconds: Int) : SeriesCallback {

    companion object {
        private val NEWLINE_PATTERN = "\n".toRegex(RegexOption.LITERAL)
    }

    /**
     * For example, 300 seconds gives 300,000 ms.
     */
    private val cacheTtlMillis: Long = TimeUnit.SECONDS.toMillis(expiryInSeconds.toLong())
    private val store: BoxStore = MyObjectBox.builder().name("client-cache").androidContext(context).build()
    private val entryBox: Box<ClientCacheEntry> = store.boxFor(ClientCacheEntry::class.java)
    private val executor = Executors.newFixedThreadPool(2, NamedThreadFactory(SeriesCallback::class.java.simpleName))

    /**
     * Checks the cache for a response that matches the request of a given response.
     *
     * @param originalResponse Non-null Okhttp3 Response whose request URL is looked up.
     * @return A response rebuilt from the cached entry, or null on cache miss.
     */
    override fun getCachedResponse(originalResponse: Response): Response? {
        val cacheHitCallable = Callable {
            // The key is the hex MD5 of the full URL, the same key storeResponse uses, so
            // different query parameters give different keys.
            val cacheKey = originalResponse.request.url.toString().encodeUtf8().md5().hex()
            // Only entries stored within TTL of this response's receive time count. With a TTL of
            // 300 s and a receive time of 1,000,000 ms, the timestamp must be above 700,000.
            val cachedResponse = entryBox.query()
                .equal(ClientCacheEntry_.key, cacheKey)
                .greater(ClientCacheEntry_.timestamp, originalResponse.receivedResponseAtMillis - cacheTtlMillis)
                .build()
                .use { it.findFirst() }

            return@Callable cachedResponse?.let { cacheEntry ->
                val headers = cacheEntry.header.split(NEWLINE_PATTERN)
                val headersBuilder = Headers.Builder()
                headers.forEach {
                    // Empty lines, such as the one after the final newline, are skipped.
                    if (it.isNotEmpty()) {
                        // Splits at the first colon. The name is trimmed and the value is kept as
                        // is.
                        val index = it.indexOf(':')
                        // A line with no colon throws here, and get() rethrows it wrapped in
                        // ExecutionException.
                        require(index != -1) { "Unexpected header: ${it}" }

                        headersBuilder.add(it.substring(0, index).trim(), it.substring(index + 1))
                    }
                }
                originalResponse.newBuilder()
                    .code(200)
                    .message(cacheEntry.message)
                    .headers(headersBuilder.build())
                    .receivedResponseAtMillis(cacheEntry.timestamp)
                    .networkResponse(null)
                    .body(cacheEntry.body.toResponseBody(originalResponse.body?.contentType()))
                    .build()
            }
        }
        // Blocks the caller until the lookup finishes on the executor.
        return executor.submit(cacheHitCallable).get() as Response?
    }

    /**
     * Stores a response in the cache under the MD5 of its request URL.
     * This is not a blocking call.
     *
     * @param body Non-null response body to store.
     * @param response Non-null Okhttp3 Response to store.
     */
    override fun storeResponse(body: String, response: Response) {
        val storeCallable = Runnable {
            store.runInTx {
            val entryKey = response.request.url.toString().encodeUtf8().md5().hex()
            val foundEntries = entryBox.query().equal(ClientCacheEntry_.key, entryKey).build().use { it.findIds() }
            // Reusing the found id makes put overwrite that entry, keeping one entry per key.
            val id = if (foundEntries.isEmpty()) 0L else foundEntries.first()
            entryBox.put(
                ClientCacheEntry(
                    id = id,
                    key = entryKey,
                    timestamp = response.receivedResponseAtMillis,
                    body = body,
                    header = response.headers.toString(),
                    message = response.message
                )
            )
            }
        }
        // This is not awaited, so a lookup right after may still miss.
        executor.submit(storeCallable)
    }

    /**
     * Deletes all entries in the cache.
     */
    override fun clear() {
        val clearCallable = Callable {
            Log.d("ClientCache", "Deleting all entries from client cache")
            entryBox.removeAll()
        }
        executor.submit(clearCallable).get()
    }

    /**
     * Deletes entries older than the current time minus the cache TTL.
     */
    override fun removeOldEntries() {
        val cleanupRunnable = Runnable {
            // This is the cutoff, not the current time. For example, a TTL of 300 s at 1,000,000
            // ms gives 700,000.
            val now = System.currentTimeMillis() - cacheTtlMillis
            val entryCount = entryBox.query().less(ClientCacheEntry_.timestamp, now).build().use { it.remove() }
            Log.d("ClientCache", "Deleting older than $now. Total removed: $entryCount")
        }
        executor.submit(cleanupRunnable)
    }
}
