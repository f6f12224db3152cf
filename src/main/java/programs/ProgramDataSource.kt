package programs

/**
 * A source of program data that names its kind by a type id (the guide's program sources tell
 * their kinds apart by it).
 */
interface ProgramDataSource {
    fun getType(): Int
}
