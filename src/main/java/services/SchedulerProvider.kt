package services

import io.reactivex.rxjava3.core.Scheduler

/** Where a model hands its results to its listener (core.search.SearchModel delivers its search results on it). */
interface SchedulerProvider {
    fun observeScheduler(): Scheduler
}
