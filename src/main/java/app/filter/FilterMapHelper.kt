package app.filter

/**
 * What the TV home's filter parameters come from: the screen's [mandatoryFilters] (always sent)
 * and the [selectedFilters] the user picked, keyed by filter key (the map the screen keeps
 * up to date).
 */
class FilterMapHelper(
    val mandatoryFilters: Map<String, String>?,
    val selectedFilters: Map<String, String>
)
