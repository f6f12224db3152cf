/*
 * Lets one object act as a Play Services task listener and an RxJava consumer, with the type
 * number given at construction deciding what handler holds and which branch runs. The one-argument
 * constructor builds a LinkedHashSet for 3, a HashMap for 6 and a one-count CountDownLatch
 * otherwise. The task callbacks count that latch down, removeRoute uses the set and getFloatValue
 * reads the map. accept treats type 2 as a countdown tick, type 5 as a failed profile-store
 * request and any other type as a featured-ids refresh.
 */
package app.core

import android.view.View
import app.epg.ProfileDataStore
import app.featured.FeaturedViewModel
import app.errors2.RequestTag
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.postroll.CountdownView
import com.symerex.client.rest.MobiRestUtility
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CountDownLatch
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import okhttp3.Route

/**
 * Shared callback; callbackHandlerType selects what the handler object is and how it is used.
 */
class CallbackHandler : OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, Consumer2<Any>
{
    val callbackHandlerType: Int
    val handler: Any

    /**
     * Types 2 and 5 also get a latch here, so their accept branches need the two-argument
     * constructor with their own handler.
     */
    constructor(callbackHandlerType: Int) : this(
        when (callbackHandlerType) {
            3 -> LinkedHashSet<Any>()
            6 -> HashMap<Any, Any>()
            else -> CountDownLatch(1)
        }, callbackHandlerType
    )

    constructor(handler: Any, callbackHandlerType: Int) {
        this.handler = handler
        this.callbackHandlerType = callbackHandlerType
    }

    /**
     * Locks this instance so that concurrent removals through this method do not interleave on the
     * unsynchronized set.
     */
    @Synchronized
    fun removeRoute(route: Route) {
        (handler as LinkedHashSet<Route>).remove(route)
    }

    override fun accept(value: Any) {
        when (callbackHandlerType) {
            2 -> {
                (value as Number).toLong()
                val countdownView = handler as CountdownView

                // When tick returns false, the countdown is ended through cancelCountdown.
                if (!countdownView.tick())
                    countdownView.cancelCountdown()

            }

            5 -> {
                val error = value as Throwable
                val storeServiceApiV5Callback = handler as ProfileDataStore
                // The store is detached before the error is mapped, whatever the code turns out to
                // be.
                storeServiceApiV5Callback.listener = null
                storeServiceApiV5Callback.store = null
                val extractMobiError = MobiRestUtility.extractMobiError(error)
                val errorCode = extractMobiError.errorCode

                // Maps known codes to a sequence number, and any other code gives -1, which
                // buildKey skips. For example, a MobiErrorException with status 404 and code
                // GA4004 yields "(LOC-008-404-[GA4004])".
                val i: Int = when (errorCode) {
                    "DMA5001" ->
                        9
                    "DMA5002" ->
                        10
                    "GA4002" ->
                        7
                    "GA4004" ->
                        8
                    "DMA4001" ->
                        6
                    else ->  -1
                }

                val s = RequestTag("LOC").apply { sequence = i; recordError(extractMobiError) }.buildKey()
                val logger = AppLogger.getInstance()
                val errorMessage = extractMobiError.errorMessage
                extractMobiError.printStackTrace()
                val unitValue = error.stackTraceToString()
                logger.error(
                    "m",
                    StringBuilder("DMA Service API request failed with ").append(s).append(", message ").append(errorMessage).append(" Stack trace - ").append(unitValue).append(" ").toString()
                )
                // The zip code in the common log payload is cleared only after the failure has
                // been logged.
                AppLogger.getInstance().commonPayload.updateZipCode(null)
            }

            else -> {
                // The Boolean is only cast, and its value does not affect the ids that are added.
                value as Boolean

                val featuredViewModel = handler as FeaturedViewModel

                val featuredIds: HashSet<String> = featuredViewModel.featuredIds
                featuredIds.add("resume-watching")
                featuredIds.add("related-to")
                featuredIds.add("because-you-watched")

                // Assigns back the same set instance that the model holds.
                featuredViewModel.featuredIdsData.value = featuredIds

            }
        }
    }

    /**
     * Returns NaN when the view is absent, the key is absent or maps to null, or the array is
     * empty; otherwise it returns the first element, so {"alpha": [0.5, 1.0]} gives 0.5.
     */
    fun getFloatValue(view: View, key: String): Float {
        val map = handler as HashMap<View, HashMap<String, FloatArray?>>
        if (!map.containsKey(view))
            return Float.NaN

        val hashMap = map[view]
        if (hashMap == null || !hashMap.containsKey(key))
            return Float.NaN

        val floatArray = hashMap[key] ?: return Float.NaN

        if (floatArray.size > 0)
            return floatArray[0]

        return Float.NaN
    }

    /**
     * Cancel, failure and success all release the latch the same way, so a waiting thread resumes
     * whatever the outcome.
     */
    override fun onCanceled() {
        (handler as CountDownLatch).countDown()
    }

    override fun onFailure(error: Exception) {
        (handler as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (handler as CountDownLatch).countDown()
    }
}
