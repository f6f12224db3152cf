package com.symerex.client.connect.core.epg

/**
 * What the guide's AutoScroller scrolls: the content view it pages, snaps and tells when the
 * scroll comes to rest (its timeline, rows and display settings).
 */
class AutoScrollCallback(val contentView: EpgContentView)
