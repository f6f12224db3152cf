package com.symerex.client.connect.core.sequencer.task

import rx.Completable
import rx.schedulers.Schedulers

class Sequence {
    /**
     * The tasks are transformed in list order, and the results are handed to Completable.concat. execute
     * reports either taskComplete or the error.
     */
    class SequentialTaskSequence<T : SequencerTask>(
        val tasks: List<T>,
        val transformer: TaskTransformer<T>
    ) : SequencerTask(), BuildableTask {
        override fun execute() {
            buildObservable().subscribe(
                { taskComplete() },
                { error -> taskError(error) }
            )
        }

        override fun buildObservable(): Completable {
            val list = tasks.map { task ->
                transformer.transform(task)
            }
            return Completable.concat(list)
        }
    }

    class ParallelTaskSequence<T : SequencerTask>(
        val tasks: List<T>,
        val transformer: TaskTransformer<T>
    ) : SequencerTask(), BuildableTask {
        override fun execute() {
            buildObservable().subscribe(
                { taskComplete() },
                { error -> taskError(error) }
            )
        }

        /**
         * Unlike the sequential version, each transformed task here is given Schedulers.io()
         * before being passed to Completable.merge.
         */
        override fun buildObservable(): Completable {
            val list =
                tasks
                    .map { task ->
                        transformer.transform(task).subscribeOn(
                            Schedulers.io()
                        )
                    }
            return Completable.merge(list)
        }
    }
}
