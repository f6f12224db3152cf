package app.aggregator.sections

import app.aggregator.tiles.TileSection
import io.reactivex.rxjava3.core.Observable

/**
 * A source of aggregator page sections: [loadSections] emits each section as it loads, only the
 * named ones when ids are given (SectionLoader), all of the page's otherwise.
 */
interface ResourceHolder {
    fun loadSections(vararg sections: String): Observable<TileSection>
}
