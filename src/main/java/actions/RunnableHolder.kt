package actions

/** Holds the action that the dispatcher's kind 5 runs when its value arrives. */
class RunnableHolder(val action: Runnable)
