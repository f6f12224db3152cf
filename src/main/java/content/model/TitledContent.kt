/*
 * Adds a read-only title and description to a ResourceHolder.
 */
package content.model

import app.aggregator.sections.ResourceHolder

interface TitledContent : ResourceHolder {
    val title: String
    val description: String
}
