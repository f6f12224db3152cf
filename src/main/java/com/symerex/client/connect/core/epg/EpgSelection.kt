package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A program chosen in the guide; app.dispatch.MultiTypeCallback kind 5 (its only user) hands it to the
 * guide.GuideFragment.
 */
class EpgSelection(val item: ContentData?)
