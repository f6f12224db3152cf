/*
 * Works as a multi-role object whose integer kind decides what its two untyped slots, first and
 * second, hold and which methods make sense: a javax.inject Provider, a ResourceHolder forwarding
 * to a ScreenClient, a SingleObserver forwarding to another observer, a program and recording
 * state view, a store of performance timers, or a frozen adjacency map. Each constructor fixes
 * kind and fills the slots. Every method then casts first or second to the type its role expects,
 * so a method must only be called on an instance built for that role. clearReferences drops both
 * slots, after which the casting methods no longer work.
 */
package app.di

import android.content.Context
import app.aggregator.sections.ResourceHolder
import app.performance.PerformanceTask
import app.search2.SearchRepository as GuideRepository
import app.sections.ScreenClient
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.MobiRestURL
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Provider
import tiles.TileRepository

// The kind selects which role an instance plays and how first and second are read.
class AppFactory : Provider<Any?>, ResourceHolder, SingleObserver<Any> {

    /**
     * Kinds set by the constructors are 0, 8, 9 and any value passed to the kind-only or
     * three-argument constructors; get() treats 5 and 6 specially and all others as the repository
     * case.
     */
    val kind: Int
    var first: Any? = null
    var second: Any? = null

    /**
     * The caller supplies both slots as-is, for example a Provider in second for get() or a
     * SingleObserver in second for the observer methods.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * For kind 8, a content with a program but no recording looks the recording up by program id;
     * if that lookup also finds nothing, second stays null without an error because the program is
     * present.
     */
    constructor(episodeContent: ContentData, recordingManager: RecordingManager) {
        this.kind = 8
        val program = episodeContent.program
        this.first = program
        var recording = episodeContent.recording
        if (recording == null) {
            recording = if (program != null) {
                RecordingManager.recordingStorage.findRecordingByProgramId(program.id)
            } else {
                null
            }
        }
        this.second = recording
        if (program == null && recording == null) {
            // Thrown only when neither a program nor any recording can be found, so kind 8
            // instances always hold at least one of them.
            throw IllegalStateException("Program and Recording unavailable!: $episodeContent")
        }
    }

    /**
     * Kind 9 keeps the network ref id in first and a ScreenClient built from the same arguments in
     * second, which loadSections uses.
     */
    constructor(aggregatorModel: TileRepository, context: Context?, networkRefId: String, screenConfig: String) {
        this.kind = 9
        this.first = networkRefId
        this.second = ScreenClient(aggregatorModel, context, networkRefId, screenConfig)
    }

    constructor(value: Any?) {
        this.kind = 0
        this.first = value
        // Kind 0 records the thread that created the instance alongside the value.
        this.second = Thread.currentThread()
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 4 leaves both slots null.
            4 -> return
            // Kind 12 keeps running timers in first and recorded values in second.
            12 -> {
                this.first = ConcurrentHashMap<String, PerformanceTask>()
                this.second = ConcurrentHashMap<String, Long>()
            }
            else -> this.first = HashMap<Any?, Any?>()
        }
    }

    /**
     * Kinds 5 and 6 and the fallback branch all read a Provider from second. Any kind other than
     * 5 or 6 builds a GuideRepository, so second must yield a GuideAPI.
     */
    override fun get(): Any? = when (this.kind) {
        5 -> {
            OTTDeeplinkHandler((second as Provider<*>).get() as OttAppProvider)
        }
        6 -> {
            MobiRestURL((second as Provider<*>).get() as MobiRestSettings)
        }
        else -> {
            GuideRepository((second as Provider<*>).get() as GuideAPI)
        }
    }

    /**
     * Only valid for kind 9, where second is a ScreenClient.
     */
    override fun loadSections(vararg sections: String) =
        (second as ScreenClient).fetchSections(*sections)

    /**
     * Forwards to the observer held in second; the instance must have been built with one there.
     */
    override fun onError(e: Throwable) {
        (second as SingleObserver<Any?>).onError(e)
    }

    override fun onSuccess(v: Any) {
        (second as SingleObserver<Any?>).onSuccess(v)
    }

    /**
     * first must be an AtomicReference; setOnce keeps the first Disposable and disposes any later
     * one instead of replacing it.
     */
    override fun onSubscribe(d: Disposable) {
        DisposableHelper.setOnce(first as AtomicReference<Disposable>, d)
    }

    /**
     * The first call copies the map in first into an unmodifiable snapshot cached in second; later
     * changes to first are not seen. Synchronization keeps concurrent first calls from building
     * two snapshots.
     */
    @Synchronized
    fun adjacencies(): Map<Any?, Any?> {
        if (second == null) {
            second = Collections.unmodifiableMap(HashMap(first as HashMap<Any?, Any?>))
        }
        return second as Map<Any?, Any?>
    }

    /**
     * Returns -1 when no timer has the name, when the end is before the start, or when the end is
     * not positive; for example start 100 and end 250 give 150, while end 0 gives -1.
     */
    fun getDuration(name: String?): Long {
        val task = (first as Map<String?, PerformanceTask>)[name]
        var duration = -1L
        if (task != null) {
            val endTime = task.endTime
            val startTime = task.startTime
            if (endTime >= startTime && endTime > 0L) {
                duration = endTime - startTime
            }
        }
        return duration
    }

    /**
     * Reads the kind 12 metric map in second and gives -1 when no value is stored under the name.
     */
    fun getMetric(name: String?): Long = (second as Map<String?, Long>)[name] ?: -1L

    fun clearReferences() {
        first = null
        second = null
    }

    /**
     * Deletable only when the recording is recorded, not marked do-not-delete, not on hold and not
     * still recording; no recording gives false.
     */
    fun isDeletable(): Boolean {
        val recording = second as Recording? ?: return false
        return RecordingUtils.isRecorded(recording) &&
            !RecordingUtils.isDoNotDelete(recording) &&
            !isOnHold() &&
            !isRecording()
    }

    /**
     * A held recording is never scheduled. With a recording, it counts if it is still recording or
     * its status equals "scheduled" ignoring case; with only a program, it counts if the program
     * starts after now.
     */
    fun scheduled(): Boolean {
        if (isOnHold()) return false
        val recording = second as Recording?
        if (recording != null) {
            return isRecording() || "scheduled".equals(recording.recording_status, ignoreCase = true)
        }
        val program = first as ProgramData?
        return program != null && program.start_time > TimeUtils.now()
    }

    /**
     * Null recording or a null flag both give false.
     */
    fun isOnHold(): Boolean = (second as Recording?)?.delete_on_hold == true

    fun isRecording(): Boolean {
        val recording = second as Recording? ?: return false
        // Ongoing by RecordingUtils is not enough; the end time must also still lie after now.
        return RecordingUtils.isOngoing(recording) && recording.recording_end_time > TimeUtils.now()
    }

    fun stopTimer(name: String?) {
        // An unknown name is ignored.
        val task = (first as Map<String?, PerformanceTask>)[name] ?: return
        task.finish()
    }

    fun startTimer(name: String?) {
        // A null name throws here, and a timer already stored under the name is replaced.
        val task = PerformanceTask(-1L, -1L, name!!)
        task.markEnd()
        (first as MutableMap<String?, PerformanceTask>)[name] = task
    }

    /** Kind 8: the recording of the content, or the one found for its program. */
    val recording: Recording?
        get() = second as Recording?

    /** Kind 8: the content's program. */
    val program: ProgramData?
        get() = first as ProgramData?

    /** [first] under the name the blackout seek reads it by: a timeline subscription's BlackoutController. */
    val target: Any?
        get() = first
}
