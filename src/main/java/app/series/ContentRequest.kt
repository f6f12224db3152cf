package app.series

import com.symerex.client.connect.core.datasources.ContentData
import tv.inline.InlineOptions

open class ContentRequest<T : ContentRequest<T>>(
        val refId: String,
        val refType: String,
        val sharedId: String,
        val usesSharedId: Boolean) {

    var content: ContentData? = null

    var enabled = false
    var resolveLinked = false
    var channelFilter = ""
    var channelIds: List<String> = emptyList()
    var isFromHPTScreen = false
    var externalProviderId = ""

    /**
     * Copies id, refType and sharedId from the content and always sets usesSharedId to false.
     */
    constructor(content: ContentData) : this(content.id, content.refType, content.sharedRefId ?: "", false) {
        this.content = content
    }

    /** Applies an inline row's options ([applyConfiguration]) and returns this request. */
    @Suppress("UNCHECKED_CAST")
    fun setInlineOptions(options: InlineOptions): T {
        applyConfiguration(options)
        return this as T
    }

    fun applyConfiguration(configuration: InlineOptions) {
        // Only ORs the configured flag in, so a later configuration can never turn enabled back
        // off.
        this.enabled = enabled || configuration.enabled
    }

    /** Applies an inline row's options under the name the inline loader calls: ORs its enabled flag in, as [applyConfiguration]. */
    @Suppress("UNCHECKED_CAST")
    fun setCallback(options: tv.inline.SeriesCallback): T {
        this.enabled = enabled || options.enabled
        return this as T
    }
}
