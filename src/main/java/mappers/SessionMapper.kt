package mappers

import app.content2.ResultMapper
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * The page mappers of the search and vending lists (SearchDataSource kind 3, VendingContentDataSource
 * kind 4, SearchRequestDataSource kind 5), as flatMap takes them: the work is
 * [app.content2.ResultMapper]'s (the page's next key is stored on the source and its items are
 * emitted one by one); this only gives its result the stream type.
 */
class SessionMapper<R : Any>(target: Any, kind: Int) : Function<Any, ObservableSource<R>> {
    private val mapper = ResultMapper(target, kind)

    @Suppress("UNCHECKED_CAST")
    override fun apply(page: Any): ObservableSource<R> = mapper.apply(page) as ObservableSource<R>
}
