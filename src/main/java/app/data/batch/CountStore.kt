/*
 * Store of ProgramEntity records that adds counting, single-record lookup and list queries by ids,
 * name or time range to the batch operations.
 */
package app.data.batch

import app.data.program.ProgramEntity

interface CountStore
    : BatchOperations<ProgramEntity> {

    fun size(): Int

    fun countMatching(ids: List<String>): Int

    fun countByName(name: String?): Int

    fun findOne(id: Long, name: String?): ProgramEntity?

    fun listByIds(id: Long, ids: List<String>): ArrayList<ProgramEntity>

    fun listByName(name: String?): ArrayList<ProgramEntity>

    fun listInRange(ids: List<String>, startTime: Long, endTime: Long): ArrayList<ProgramEntity>
}
