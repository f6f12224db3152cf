/*
 * Serializable reply giving the manifest URL and an optional, nullable tracking URL.
 */
package app.adtracking.model

import kotlinx.serialization.Serializable

@Serializable
internal class InitResponse(
    val manifestUrl: String,
    val trackingUrl: String?,
)
