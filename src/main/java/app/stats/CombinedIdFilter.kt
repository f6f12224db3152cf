package app.stats

import com.symerex.client.personalization.objectbox.RecentsData
import io.objectbox.query.QueryFilter

/**
 * Keeps a recents row only when both lists accept it: its category is one of [categories] and its
 * ref_type is one of [ids], the query's type filters (the check RecentsIdFilter makes alone when no category is asked for).
 * [kind] is the creator's tag (2: the filtered recents query of RecentsQueryTask).
 */
class CombinedIdFilter(
    val kind: Int,
    val categories: List<String>,
    val ids: List<String>
) : QueryFilter<RecentsData> {

    override fun keep(entity: RecentsData): Boolean =
        categories.contains(entity.category) && ids.contains(entity.ref_type)
}
