package tasks

/** One unit of work of a [TaskChain]: [run] does it and reports its end once through [complete]. */
abstract class Task {

    fun interface OnCompleteListener {
        fun onComplete(result: TaskResult?)
    }

    var listener: OnCompleteListener? = null

    abstract fun run()

    protected fun complete(result: TaskResult = TaskResult()) {
        val current = listener ?: return
        listener = null
        current.onComplete(result)
    }
}
