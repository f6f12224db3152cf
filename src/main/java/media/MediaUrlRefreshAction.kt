package media

import app.media.MediaUrlBuilder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Supplier

/**
 * The refresh of the media URL templates that app.dispatch.CallbackDispatcher kind 6 starts when the
 * channel list changes. [kind] picks the role: 0 the refresh itself (a Supplier of the Completable),
 * 1 its end whatever the outcome (an Action: the builder is no longer refreshing), 2 its success (an
 * Action that logs it).
 */
class MediaUrlRefreshAction(private val manager: MediaUrlBuilder, private val kind: Int) :
    Supplier<CompletableSource>, Action {

    /**
     * The refresh: when the new channel list names media classes the cache lacks (or the session or
     * the transports changed), the custom classes' templates are fetched and stored again, as the
     * media init stores them.
     */
    override fun get(): CompletableSource = Completable.fromAction {
        manager.refreshing = true
        if (!manager.isCachedStateValid()) {
            manager.templateSource.fetch().toSingle()
                .flatMapCompletable { manager.saveTemplates(it) }
                .await()
        }
    }

    override fun run() {
        when (kind) {
            1 -> manager.refreshing = false
            else -> MediaUrlBuilder.logDebug("Media url templates refreshed after a channel list change")
        }
    }
}
