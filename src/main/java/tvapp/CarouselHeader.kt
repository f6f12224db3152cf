package tvapp

import androidx.leanback.widget.HeaderItem

/** The title row header of a carousel. */
class CarouselHeader(title: String?, id: Long) : HeaderItem(id, title)
