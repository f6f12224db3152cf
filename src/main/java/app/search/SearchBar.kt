package app.search

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A search box: the text field the query is typed in, among the bar's children. Its clear button
 * (app.alerts.ViewClickHandler kind 3) empties the field and calls [clearQuery].
 */
class SearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** The bar's text field, or null while it holds none. */
    val inputField: EditText?
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<EditText>().firstOrNull()

    /** Starts a new query: the field is emptied and takes the focus for typing. */
    fun clearQuery() {
        val field = inputField ?: return
        field.text?.clear()
        field.requestFocus()
    }
}
