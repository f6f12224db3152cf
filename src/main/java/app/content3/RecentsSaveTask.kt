/*
 * Hands a batch of recents items for one profile to the owner's executor, then emits true on the
 * owner's recordingSubject if it is set.
 */
package app.content3

import app.recents.MultiTaskRunnable
import java.util.concurrent.Callable

class RecentsSaveTask(
    val owner: RecentsRepositoryImpl,
    val profileId: String,
    val items: ArrayList<RecentsItem>
): Callable<Boolean> {

    /** The recents list items RecentsRepositoryImpl.saveRecents posts, each saved as a RecentsItem of the profile. */
    constructor(owner: RecentsRepositoryImpl, items: List<com.symerex.client.rest.data.RecentsListItem>, profileId: String) :
        this(owner, profileId, items.mapTo(ArrayList()) { RecentsItem(it) })

    override fun call(): Boolean {
        val recentsData = this.owner
        val cache = recentsData.cache
        val items = this.items
        // The write runs later on the executor, so the returned true only means the work was
        // queued.
        val runnableTask = MultiTaskRunnable(items, cache, this.profileId, 0)
        recentsData.executor.execute(runnableTask)
        val subject = recentsData.recordingSubject
        if (subject != null) subject.onNext(true)
        return true
    }
}
