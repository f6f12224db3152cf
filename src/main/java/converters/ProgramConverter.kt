package converters

/**
 * Room type converter of the EPG database: list columns (a batch's channelIds, a program's
 * category and genreList) are stored as one comma-separated string.
 */
class ProgramConverter {
    companion object {
        /** The stored string as its list; a NULL column gives an empty list. */
        @JvmStatic
        fun fromStorage(value: String?): List<String> =
            if (value.isNullOrEmpty()) emptyList() else value.split(",")
    }
}
