package rows

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

/** A carousel row of posters (row type 2), told apart from a plain ListRow by the row presenter selector. */
class FeaturedListRow(header: HeaderItem?, adapter: ObjectAdapter) : ListRow(header, adapter)
