package app.text

/** Joins strings end to end; a null part adds nothing. */
object StringConcat {

    @JvmStatic
    fun concat(vararg parts: String?): String {
        val text = StringBuilder()
        for (part in parts) {
            if (part != null) {
                text.append(part)
            }
        }
        return text.toString()
    }
}
