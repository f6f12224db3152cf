/*
 * Runs either a listener fan-out over a registry's entries or a queued worker task with its
 * argument, chosen by type.
 */
package androidx.media3.common

import com.symerex.client.workerqueue.WorkerQueue
import common.ListenerRegistry.Callback
import common.ListenerRegistry.Entry
import java.util.concurrent.CopyOnWriteArraySet

class ListenerNotifier(val target: Any, val arg: Int, val type: Int, val listener: Any) : Runnable {

	override fun run() {

		when (type) {

			0 -> {
				(target as CopyOnWriteArraySet<Entry>)
				for (entry in target) {
					if (!entry.removed) {
						// An arg of -1 notifies without recording an event in the entry's source.
						if (arg != -1) {
							entry.source.add(arg)
						}
						entry.notified = true
						(listener as Callback).invoke(entry.listener)
					}
				}
			}
			else -> {
				(target as WorkerQueue.WorkerTaskWithArg<Any>).run(arg, listener)
			}

		}

	}

}
