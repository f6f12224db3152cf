package sections

import io.reactivex.rxjava3.core.Observable

/**
 * What loads the sections of an aggregator page: those whose ids contain one of [sections], or
 * every section when none is given.
 */
interface SectionSource {
    fun loadSections(vararg sections: String): Observable<*>
}
