package com.symerex.client.connect.core.media.postroll

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Resolves the given content against the expected next episode number.
 */
internal class NextEpisodeLoaderGetNextProgramVodEpisode2( private val `$outer`: NextEpisodeLoader, private val `$nextExpectedEpisodeNumber`: String ): (ContentData) -> Any? {
    /**
     * Every content item is checked against the same expected episode number given at
     * construction.
     */
    override fun invoke(contentData: ContentData): Any? = `$outer`.resolveNextEpisode(contentData, `$nextExpectedEpisodeNumber`)
}
