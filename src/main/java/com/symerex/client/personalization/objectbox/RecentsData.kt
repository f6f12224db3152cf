package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.NameInDb

/**
 * One recently watched item of a profile in the recents box (the ObjectBox model of
 * PersonalizationModelProxy): what was watched, how far, when ([creation_time], stored as
 * created_time), whether the server has it ([updated], stored as server_confirmed) and whose it is
 * ([profile_id]). Id 0 marks a new object; ObjectBox assigns the id when it is stored.
 */
@Entity
class RecentsData(
    @Id @JvmField var id: Long = 0L,
    @JvmField var ref_id: String? = null,
    @JvmField var ref_type: String? = null,
    @JvmField var duration: String? = null,
    @JvmField var current_stream_position: String? = null,
    @NameInDb("created_time") @JvmField var creation_time: Long = 0L,
    @NameInDb("server_confirmed") @JvmField var updated: Boolean = false,
    @JvmField var completed: Boolean = false,
    @JvmField var category: String? = null,
    @JvmField var em_format: String? = null,
    @JvmField var percent_completed: Int = 0,
    @JvmField var profile_id: String? = null,
    @JvmField var lineup: String? = null,
    @NameInDb("ott_provider") @JvmField var ottProvider: String? = null,
    @JvmField var series_id: String? = null,
    @JvmField var shared_ref_id: String? = null,
)
