/*
 * Read-only contract: title, subtitle and a nullable ServiceHolder source.
 */
package model

import app.epg.ServiceHolder

interface ContentItem {
    val title: String
    val subtitle: String
    val source: ServiceHolder?
}
