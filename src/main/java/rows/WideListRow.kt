package rows

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

/** A carousel row of wide picture-in-picture cards (row type 9). */
class WideListRow(header: HeaderItem?, adapter: ObjectAdapter) : ListRow(header, adapter)
