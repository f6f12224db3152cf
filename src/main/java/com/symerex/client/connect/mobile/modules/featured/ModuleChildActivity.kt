package com.symerex.client.connect.mobile.modules.featured

import io.reactivex.rxjava3.core.Observable as Observable2
import app.epg.ServiceHolder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.util.StringUtils
import sources.ContentSourceRegistry
import base.ModuleConstants
import tiles.TileRepositoryImpl
import java.util.Collections

/**
 * Activity that shows the child content of a module, taken either from a content source found for the
 * section id or from the cached child module data.
 */
open class ModuleChildActivity : ModuleConstants() {
    final override fun getScreenName(): String {
        return "See All"
    }

    final override fun loadChildModule(sectionLabel: String?): ServiceHolder? {
        // Either extra may be missing; a null value is passed to findHolder unchanged.
        val moduleSectionId = intent.getStringExtra("module_section_id")
        val fullId = intent.getStringExtra("fullSearchQuery")
        /* check if this is a content source that can be retrieved by Section ID, else use the cached Tiles as content source*/
        val serviceHolder = ContentSourceRegistry.findHolder(moduleSectionId, fullId)
        // A holder found by section id takes priority; the cached-tile path runs only when
        // findHolder returns null.
        return serviceHolder ?: run {
            val currentTiles = TileRepositoryImpl.cachedTiles
            if (!StringUtils.isEmpty(currentTiles)) {
                TileRepositoryImpl.cachedTiles = Collections.emptyList()
                val childSource = ChildModuleSource(ContentDataSource.Type.CURATED_AGGREGATOR_LIST, null)
                childSource.items = currentTiles
                ServiceHolder(5, childSource, null)
            } else {
                null
            }
        }
    }

    class ChildModuleSource(type: ContentDataSource.Type, clzz: Class<*>?) :
        ContentDataSource<Any?>(type, clzz as Class<Any?>?) {
        /**
         * Must be assigned before fetchItems is called, or lateinit access throws.
         */
        public lateinit var items: List<ContentData>

        /**
         * Never cacheable: items are emptied after the first complete emission, so a cached copy
         * could be stale.
         */
        override fun isCacheable(): Boolean {
            // child content data is not ok to cache
            return false
        }

        /**
         * Emits items in order. After completion they are replaced by an empty list, so a second
         * fetch emits nothing.
         */
        override fun fetchItems(sectionId: Any?): Observable2<ContentData> {
            return Observable2.fromIterable<ContentData>(items)
                .doOnComplete {
                    // once content is used, nullify so it is garbage collected
                    items = Collections.emptyList()
                }
        }
    }
}
