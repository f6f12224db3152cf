package app.rows

import androidx.leanback.widget.HeaderItem

/** The header of a browse row: its title and the row's id. */
class RowHeader(name: String?, id: Int) : HeaderItem(id.toLong(), name)
