package com.symerex.client.connect.tv.presenters

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

/**
 * A row that only tells something (e.g. that a filter left no results); its items are texts.
 */
class MessageListRow(adapter: ObjectAdapter) : ListRow(adapter)
