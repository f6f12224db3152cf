package app.aggregator.sections

import app.aggregator.tiles.TileSection
import io.reactivex.rxjava3.core.Observable
import sections.SectionSource

/**
 * Base of the page loaders (homepage, featured service screens): each loaded section is emitted
 * as a [TileSection].
 */
abstract class SectionLoaderBase : SectionSource {
    abstract override fun loadSections(vararg sections: String): Observable<TileSection>
}
