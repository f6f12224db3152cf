package metadata

import android.view.View
import android.widget.TextView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.metadata.TemplateFormatter

/**
 * Fills a metadata line of a details card from a token template such as
 * "{year} \u2022 {parental_guidance_rating} \u2022 {duration} " (see [TemplateFormatter]).
 */
object MetadataFormatter {

    /**
     * Shows the template filled from data in view, trimmed of the separators that empty tokens
     * leave; with hideWhenEmpty an empty line hides the view, else it is shown empty.
     */
    @JvmStatic
    fun format(view: TextView, data: ContentData, template: CharSequence, hideWhenEmpty: Boolean) {
        val text = TemplateFormatter.format(data, template.toString()).trim { it.isWhitespace() || it == '\u2022' }
        view.text = text
        view.visibility = if (text.isEmpty() && hideWhenEmpty) View.GONE else View.VISIBLE
    }

    /** The same, under the name the TV recording details screen fills its metadata line by. */
    @JvmStatic
    fun bind(view: TextView, data: ContentData, template: CharSequence, hideWhenEmpty: Boolean) =
        format(view, data, template, hideWhenEmpty)
}
