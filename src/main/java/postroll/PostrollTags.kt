package postroll

/** The log tag of the postroll screen and of what leads to it. */
object PostrollTags {
    const val TAG = "Postroll"
}
