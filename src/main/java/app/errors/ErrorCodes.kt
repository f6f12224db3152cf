/*
 * Holds two fixed lookup tables: one maps an exception's simple class name to a two-digit string,
 * the other maps a RetaOperation to a three-digit string. Looking up a name or operation that is
 * not listed returns null.
 */
package app.errors

import com.symerex.client.reta.error.RetaOperation

object ErrorCodes {

    /**
     * Keys are bare class names such as SQLiteException, so a lookup must use the simple name, not
     * the fully qualified one.
     */
    val exceptionCodes: Map<String, String> = mapOf(
                "SQLiteException" to "01",
                "SQLiteDatabaseLockedException" to "02",
                "SQLiteDiskIOException" to "03",
                "SQLiteDatabaseCorruptException" to "04"
            )

    val operationCodes: Map<RetaOperation, String> = mapOf(
                RetaOperation.RECOVERED_FROM_LAST_DB_FAILURE to "001",
                RetaOperation.INSERT to "002",
                RetaOperation.UPDATE_NEW_PUBLISH to "003",
                RetaOperation.UPDATE_PUBLISH_NEW to "004",
                RetaOperation.DELETE_SUCCESS_POST_TO_SERVER to "005",
                RetaOperation.DELETE_OLD_PUBLISHING to "006",
                RetaOperation.DELETE_FAIL_TO_DESERIALIZE to "007",
                RetaOperation.CORRUPTED_DB_DELETE to "008",
                RetaOperation.OLD_DB_DELETE to "009"
            )
}
