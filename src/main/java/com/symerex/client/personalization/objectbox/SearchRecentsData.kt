package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * One recent search of a profile in the search-recents box (the ObjectBox model of
 * PersonalizationModelProxy): the [keyword], when it was last used ([modified_time]) and whose it
 * is ([profile_id]). Id 0 marks a new object; ObjectBox assigns the id when it is stored.
 */
@Entity
class SearchRecentsData(
    @Id @JvmField var id: Long = 0L,
    @JvmField var keyword: String? = null,
    @JvmField var modified_time: Long = 0L,
    @JvmField var profile_id: String? = null,
)
