package app.deeplink

/**
 * Derived from the class's simple name, so renaming the class changes the tag.
 */
class LogTagHolder {
    val TAG: String = LogTagHolder::class.java.simpleName

    /** The same tag, under the name the shell's deep-link routing reads. */
    val tag: String
        get() = TAG
}
