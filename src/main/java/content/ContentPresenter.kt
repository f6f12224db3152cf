package content

import model.ContentItem

/** Shows a content item once it has loaded (DeferredTask kind 7 hands it over on the main thread). */
interface ContentPresenter {
    fun onContentLoaded(item: ContentItem)
}
