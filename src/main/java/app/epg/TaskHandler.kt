/*
 * A single callback type that serves as an Rx Consumer, as a Provider of MobiRestURL and as a
 * SingleObserver; kind selects the behaviour, and owner and target hold the state for it. The
 * kind-only constructor creates state for kinds 10, 12 and 14 and a presenter queue for the rest,
 * while the typed constructors store views, templates, Gson or an emoji helper. Each method casts
 * the slots to the types its kind put there, so a method called on a handler of another kind
 * throws. accept branches on kind, and the SingleObserver methods and get act on owner and target.
 */
package app.epg

import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.util.Pair
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import androidx.media3.extractor.metadata.emsg.EventMessage
import app.binders.TaggedDispatcher
import app.cache.CacheBusterListener
import androidx.collection.ArrayMap as ConcurrentCache
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.parental.ParentalControlsView
import com.symerex.client.connect.core.profile.ProfileSwitchError
import com.symerex.client.connect.core.profile.ProfileViewModel
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.MobiRestURL
import com.symerex.client.rest.PCDAggregatorAPI
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.cacheburst.CacheBuster
import io.reactivex.rxjava3.functions.Action as CompletionAction
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Provider
import com.google.gson.Gson
import app.presenter.BasePresenter
import io.reactivex.rxjava3.core.SingleObserver as ContentCallback
import io.reactivex.rxjava3.core.Observable as Observable2

/**
 * Shared callback whose behaviour is chosen by [kind]; [owner] and [target] hold
 * whatever state that behaviour needs.
 */
class TaskHandler(
    val kind: Int,
    var owner: Any?,
    var target: Any?,
) : Consumer2<Any>, Provider<MobiRestURL>, ContentCallback<Any> {

    /**
     * Kind 10 stores the profile manager and the PCD service, kind 12 a byte buffer wrapped by a
     * DataOutputStream, and kind 14 an AtomicReference and an ArrayMap cache. Every other kind
     * gets an empty presenter queue in owner and leaves target null.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            10 -> {
                val app = AppManager.dependencyProvider
                val pm = app.getProfileManager()
                val factory = app.defaultConnectorProvider
                val api = factory.get()
                val pcd = api.getNewService(PCDAggregatorAPI::class.java) as PCDAggregatorAPI
                owner = pm
                target = pcd
            }
            12 -> {
                val bos = ByteArrayOutputStream(512)
                owner = bos
                target = DataOutputStream(bos)
            }
            14 -> {
                owner = AtomicReference<Any?>()
                target = ConcurrentCache<Any?, Any?>()
            }
            else -> {
                owner = LinkedList<Any>()
            }
        }
    }

    /**
     * Kind 4: the template and an empty option set, which only toString reads.
     */
    constructor(template: String) : this(4, template, HashSet<Any?>())

    constructor(gson: Gson) : this(13, gson, null)

    /**
     * Kind 1: the PIN field becomes owner and the label target; the layout is not kept.
     */
    constructor(first: LinearLayout, second: LocalizedTextView, third: TVCustomPinEditTextView) :
        this(1, third, second)

    /**
     * Kind 0: the text view and the label fill owner and target; the scroll view is not kept.
     */
    constructor(first: ScrollView, second: TextView, third: LocalizedTextView) : this(0, second, third)

    /**
     * Kind 6: the field and an emoji helper bound to it, which the key-listener, input-connection
     * and style methods use.
     */
    constructor(target: EditText) : this(6, target, EmojiEditTextHelper(target))

    /**
     * Kind 5 checks that the value is a Number and passes target to the cache-buster listener.
     * Kind 8 records the content and emits it.
     */
    override fun accept(other: Any) {
        when (kind) {
            5 -> {
                (other as Number).toLong()
                (owner as CacheBusterListener).onCacheBuster(target as CacheBuster)
            }
            8 -> {
                other as ContentData
                (owner as ArrayList<ContentData>).add(other)
                (target as io.reactivex.rxjava3.core.ObservableEmitter<ContentData>).onNext(other)
            }
            else -> {
                // All remaining kinds read the value as a PIN check result, and progress is hidden
                // in both cases. True runs the action in target; false logs an authentication
                // error with a localized message.
                val valid = other as Boolean
                val performer = owner as ParentalControlsUseCasePerformer
                val view = performer.viewInterface as ParentalControlsView
                view.hideProgress()
                if (valid) {
                    (target as CompletionAction).run()
                } else {
                    AppLogger.getInstance().logEvent(
                        ErrorEvent(
                            "Authentication Error",
                            AppManager.dependencyProvider.getLocalizedStrings().resolveString(2132018469),
                            "Authentication Error",
                            AppLogger.getInstance().contentInfo
                        )
                    )
                }
            }
        }
    }

    /**
     * A NumberKeyListener is returned unchanged, and any other listener, null included, goes
     * through the emoji helper.
     */
    fun wrapKeyListener(keyListener: KeyListener?): KeyListener? {
        var current = keyListener
        if (keyListener !is NumberKeyListener) {
            current = (target as EmojiEditTextHelper).getKeyListener(keyListener)
        }
        return current
    }

    fun fetchCarouselDetails(
        startIndex: String,
        carouselName: String,
        count: String,
        queryMap: HashMap<String, String>
    ): Observable2<*> {
        // Needs a kind-10 handler, and uses the active profile's id for the request.
        val manager = owner as ProfileManager
        val profileId: String = manager.activeProfileId
        val pcd = target as PCDAggregatorAPI
        return pcd.getCarouselDetails(profileId, carouselName, startIndex, count, queryMap)
    }

    /**
     * emojiCompatEnabled defaults to true when it is absent, and the attributes are recycled in
     * finally even if reading them throws.
     */
    fun readStyleAttributes(attrs: AttributeSet?, i: Int) {
        val editText = owner as EditText
        val context = editText.context
        val styles = context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.AppCompatTextView, i, 0)
        var enabled = true
        try {
            if (styles.hasValue(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled)) {
                enabled = styles.getBoolean(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled, true)
            }
        } finally {
            styles.recycle()
        }
        setEmojiEnabled(enabled)
    }

    /**
     * editorInfo must not be null; the !! throws otherwise.
     */
    fun wrapInputConnection(inputConnection: InputConnection?, editorInfo: EditorInfo?): InputConnection? {
        val holder = target as EmojiEditTextHelper
        return holder.onCreateInputConnection(inputConnection, editorInfo!!)
    }

    /**
     * The key is the triple of the three classes, so the same triple replaces earlier results.
     * Puts are synchronized because ArrayMap is not thread-safe.
     */
    fun putCachedResults(provider: Class<*>?, assetTypeInfo: Class<*>?, assetId: Class<*>?, results: List<*>?) {
        val cache = target as ConcurrentCache<Any?, Any?>
        val key = Triple(provider, assetTypeInfo, assetId)
        synchronized(cache) { cache.put(key, results) }
    }

    /**
     * Takes the next queued presenter. An empty queue runs the completion callback in target if
     * there is one, active presenters are skipped by recursion, and the first inactive one gets a
     * dispatcher wrapping this handler and is started.
     */
    fun runNextTask() {
        val queue = owner as LinkedList<BasePresenter>
        val presenter = queue.pollFirst()
        val logger = AppLogger.getInstance()
        logger.debug("DevDebug", "runNextTask(): $presenter")
        if (presenter == null) {
            val callback = target as Function0<*>?
            callback?.invoke()
            return
        }
        if (presenter.isActive()) {
            runNextTask()
        } else {
            presenter.host = TaggedDispatcher(this, 5)
            presenter.onStart()
        }
    }

    /**
     * Builds a new URL on each call from settings that the provider in target returns at that
     * moment.
     */
    override fun get(): MobiRestURL {
        val settingsProvider = target as Provider<*>
        val settings = settingsProvider.get() as MobiRestSettings
        return MobiRestURL(settings)
    }

    fun setEmojiEnabled(enabled: Boolean) {
        // Nothing happens when the flag already has the requested value; turning emoji off drops
        // the pending init callback, turning it on processes the current text again.
        (target as EmojiEditTextHelper).isEnabled = enabled
    }

    /**
     * Logs the failed switch and posts the error, tagged with the string in target, to the view
     * model; postValue lets this run off the main thread.
     */
    override fun onError(error: Throwable) {
        val message = "Switch profile Failed from View ModelError: $error"
        AppLogger.getInstance().error("ProfileViewModel", message)
        val viewModel = owner as ProfileViewModel
        viewModel.profileSwitchErrors.postValue(ProfileSwitchError(target as String, error))
    }

    /**
     * No disposable is kept, so this observer cannot cancel the subscription.
     */
    override fun onSubscribe(d: io.reactivex.rxjava3.disposables.Disposable) {}

    /**
     * Posts the new profile as the view model's current profile.
     */
    override fun onSuccess(t: Any) {
        val profile = t as Profile
        AppLogger.getInstance().debug("ProfileViewModel", "Switch profile Succeeded from View Model")
        val viewModel = owner as ProfileViewModel
        viewModel.currentProfile.postValue(profile)
    }

    /**
     * Only kind 4 has a custom text; other kinds use the default.
     */
    override fun toString(): String {
        if (kind != 4) {
            return super.toString()
        }
        val template = owner as String?
        val options = target as HashSet<*>
        return "template=$template options=$options"
    }

    /**
     * Reuses one buffer, which is reset first, so calls must not overlap. The layout is scheme, a
     * zero byte, the value or empty, a zero byte, then duration, id and raw data; writeBytes keeps
     * only the low byte of each char, and IOException is rethrown unchecked.
     */
    fun serializeEvent(event: EventMessage): ByteArray {
        val bos = owner as ByteArrayOutputStream
        bos.reset()
        val dos = target as DataOutputStream
        try {
            dos.writeBytes(event.schemeIdUri)
            dos.writeByte(0)
            val uri = event.value
            dos.writeBytes(uri ?: "")
            dos.writeByte(0)
            dos.writeLong(event.durationMs)
            dos.writeLong(event.id)
            dos.write(event.messageData)
            dos.flush()
            return bos.toByteArray()
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /** Kind 10: the profile manager whose active profile the aggregator is asked for. */
    val profileManager: ProfileManager
        get() = owner as ProfileManager

    /** Kind 10: the PCD aggregator service (screens and carousels). */
    val api: PCDAggregatorAPI
        get() = target as PCDAggregatorAPI

    /**
     * One page of a PCD carousel for the active profile ([fetchCarouselDetails] of a kind-10
     * handler): the carousel named [carouselName], with the bearer [authToken], the device's
     * public IP as the echo-IP header and the request's query params.
     */
    fun loadCarousel(authToken: String?, carouselName: String?, publicIp: String?, options: HashMap<String, String>): Observable2<*> =
        fetchCarouselDetails(authToken.orEmpty(), carouselName.orEmpty(), publicIp.orEmpty(), options)

    /** The listener this handler reports to: its [owner] (app.binders.TaggedDispatcher reads it). */
    val listener: Any?
        get() = owner
}
