package conditions

/** Carries the condition a stream's filter tests (CallbackDispatcher id 1 passes items only while it is met). */
class ConditionHolder(val condition: Condition)
