/*
 * A translucent on-screen panel showing free heap, active thread count, the current media period,
 * an ad count, the last ad start time and the playback session length. updateStats does all of the
 * refreshing and must be called by the view's owner; nothing here schedules it. Ad detection keys
 * off period ids that start with "ad-". The ad counters live in the companion object, so they
 * carry over between overlay instances. The background turns red while an ad period is current and
 * white otherwise.
 */
package com.symerex.client.connect.core.trickery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ResourceUsage
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.disposables.Disposable

class DebugOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private val rootView: View
    private val memoryText: TextView
    private val threadText: TextView
    private val statusText: TextView
    private val adText: TextView
    private var disposable: Disposable? = null

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.debug_overlay, this)
        // The colour is ARGB, so #55FFFFFF is a mostly transparent white. updateStats swaps
        // between this and a red with the same alpha.
        setBackgroundColor(Color.parseColor("#55FFFFFF"))
        isFocusable = false
        gravity = Gravity.END

        memoryText = rootView.findViewById(R.id.memoryText)
        threadText = rootView.findViewById(R.id.threadText)
        statusText = rootView.findViewById(R.id.statusText)
        adText = rootView.findViewById(R.id.adContent)
        adText.text = "To hide press: ↑↑↓↓→→←←"
    }

    /**
     * Shows N/A until an ad start has been recorded, since the stored value starts at -1. After
     * that it shows the recorded time formatted as hour, minute, AM/PM and a
     * month/day/two-digit-year date.
     */
    private val lastAdTime: String
        get() = if (lastAdStartMillis <= 0) {
            "N/A"
        } else TimeUtils.format(lastAdStartMillis, "H:mma MM/dd/yy")

    fun updateStats() {
        val runtime = Runtime.getRuntime()
        // Used heap is total minus free, converted to MiB (1048576 = 1024 × 1024). Free is
        // measured against maxMemory, so it includes heap not yet allocated. For example, max 512,
        // total 200 and free 50 give used 150 and display "Free mem: 362 MB".
        val used = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
        val max = runtime.maxMemory() / 1048576L
        val free = max - used
        val threads: Int = Thread.activeCount()
        val stats = ResourceUsage(threads, used, max, free)

        memoryText.text = "Free mem: $free MB"
        threadText.text = "Threads: $threads"

        // An ad is counted only when the period id changes to an id starting with ad-.
        // lastPeriodId moves only in that case, so it holds the most recently counted ad id.
        if (lastPeriodId != AppLogger.getInstance().mediaInfo.periodId) {
            val periodId = AppLogger.getInstance().mediaInfo.periodId
            if (periodId != null && periodId.startsWith("ad-")) {
                adCount++
                lastPeriodId = AppLogger.getInstance().mediaInfo.periodId
                lastAdStartMillis = System.currentTimeMillis()
            }
        }

        val unixSessionStart = AppLogger.getInstance().mediaStats.MediaStartedTimestamp
        // MediaStartedTimestamp is treated as Unix seconds, because current millis are divided by
        // 1000 before subtracting. A start of 1000000 with a current time of 1000120000 ms shows
        // 120s. With no start recorded, the duration is 0.
        val sessionDurationDebug = if (unixSessionStart != null) {
            System.currentTimeMillis() / 1000 - unixSessionStart.toLong()
        } else {
            0L
        }
        statusText.text = "Current Period: " + AppLogger.getInstance().mediaInfo.periodId +
                "\nAd Count: " + adCount +
                "\nLast Ad Time: " + lastAdTime +
                "\nPlayback Session Duration: " + sessionDurationDebug + "s"

        // A null period id counts as no ad playing.
        val isAdDetected = AppLogger.getInstance().mediaInfo.periodId?.startsWith("ad-") ?: false

        if (isAdDetected) {
            setBackgroundColor(Color.parseColor("#55FF0000"))
            adText.text = "Hamonic Ad is Playing!!\nTo hide press: ↑↑↓↓→→←←"
        } else {
            setBackgroundColor(Color.parseColor("#55FFFFFF"))
            adText.text = "No Hamonic Ad Playing Now\nTo hide press: ↑↑↓↓→→←←"
        }
    }

    companion object {
        /**
         * These are shared by all instances and kept for the life of the process, so counts
         * survive when the view is recreated.
         */
        var lastPeriodId: String? = null
        var adCount = 0
        var lastAdStartMillis: Long = -1
        var instance: DebugOverlay? = null

    }
}
