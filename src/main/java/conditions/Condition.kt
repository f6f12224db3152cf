package conditions

/** A check of whether something holds now. */
fun interface Condition {
    fun isMet(): Boolean
}
