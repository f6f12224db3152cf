/*
 * Holds an error's numeric code, message text and related URL.
 */
package app.adtracking.model

data class ErrorDetail(
    val code: Int,
    val message: String,
    val url: String,
)
