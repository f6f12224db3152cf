package app.deeplink

/**
 * Derived from the class's simple name, so renaming the class changes the tag.
 */
class LogTagHolder {
    val TAG: String = LogTagHolder::class.java.simpleName
}
