package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import rx.Observable

/**
 * A list of content options that a screen offers: [loadOptions] emits them and sorts each into the
 * ones that can be picked ([filteredContents]) and the rest ([remainingContents]).
 */
abstract class ContentListModel {

    val filteredContents: MutableList<ContentData> = ArrayList()

    val remainingContents: MutableList<ContentData> = ArrayList()

    abstract fun loadOptions(): Observable<ContentData>
}
