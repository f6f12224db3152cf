package catalog

/**
 * What a catalog screen (tv.modules.ModulesFragment) lists: its [title], the catalog [type] asked
 * of the backend (e.g. "networks_series"), the [linkPrefix] its items' links start with (e.g.
 * "app:"), the [filters] applied and the [imageStyle] of its cards (e.g. "logo_horizontal").
 */
data class CatalogQuery(
    val title: String,
    val type: String,
    val linkPrefix: String,
    val filters: List<String>,
    val imageStyle: String
)
