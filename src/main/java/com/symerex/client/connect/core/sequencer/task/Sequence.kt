package com.symerex.client.connect.core.sequencer.task

import rx.schedulers.Schedulers

class Sequence {
    /**
     * The tasks are transformed in list order, and the results are handed to rx.b_2.d. execute
     * reports either taskComplete or the error.
     */
    class SequentialTaskSequence<T : SequencerTask>(
        val tasks: List<T>,
        val transformer: TaskTransformer<T>
    ) : SequencerTask(), BuildableTask {
        override fun execute() {
            buildObservable().B(
                { taskComplete() },
                { error -> taskError(error) }
            )
        }

        override fun buildObservable(): rx.b_2 {
            val list = tasks.map { task ->
                transformer.transform(task)
            }
            return rx.b_2.d(list)
        }
    }

    class ParallelTaskSequence<T : SequencerTask>(
        val tasks: List<T>,
        val transformer: TaskTransformer<T>
    ) : SequencerTask(), BuildableTask {
        override fun execute() {
            buildObservable().B(
                { taskComplete() },
                { error -> taskError(error) }
            )
        }

        /**
         * Unlike the sequential version, each transformed task here is given Schedulers.io()
         * before being passed to rx.b_2.t.
         */
        override fun buildObservable(): rx.b_2 {
            val list =
                tasks
                    .map { task ->
                        transformer.transform(task).D(
                            Schedulers.io()
                        )
                    }
            return rx.b_2.t(list)
        }
    }
}
