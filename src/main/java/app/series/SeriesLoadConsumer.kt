/*
 * Applies loaded series data to the owning loader, with the branch fixed at construction choosing
 * the shape of the input. Branch 0 takes one ContentData and makes it the current content. Any
 * other branch takes a list, uses its first item, may narrow its media to one external provider,
 * and then adopts that item's series id.
 */
package app.series

import app.lineup.LineupUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.util.StringUtils

public class SeriesLoadConsumer: io.reactivex.rxjava3.functions.Consumer<Any> {

	val branch: Int

	val owner: SeriesContent

	override fun accept(value: Any) {
		when(branch) {
			0 -> {
				val c = value as ContentData
				val owner: SeriesLoader = this.owner
				owner.updateCurrentContent(c)
				LineupUtils.hasLinearOttContent(owner.currentContent!!)
			}

			else -> {
				val list = value as List<*>
				val owner: SeriesLoader = this.owner
				// Only the first item is used; an empty list throws IndexOutOfBoundsException.
				val content = list.get(0) as ContentData
				// updateCurrentContent skips its inactive-provider filter when skipEntitlements is
				// set, so on this path this provider filter is the only one applied. Null media
				// become an empty list.
				if (owner.skipEntitlements) {
					val externalProviderId = owner.externalProviderId
					if (StringUtils.hasText(externalProviderId)) {
						// Keep only the media of the external provider
						val seriesData = content.seriesData
						seriesData?.media = seriesData?.media
							?.filter { AppManager.dependencies.getOttAppProvider().getExternalProviderId(it.providerId) == externalProviderId }
							?.toMutableList()
							?: ArrayList()
					}
				}
				owner.updateCurrentContent(content)
				LineupUtils.hasLinearOttContent(owner.currentContent!!)
				val finalString = owner.currentContent!!.seriesId
				owner.seriesId = finalString
			}
		}
	}

	constructor(owner: SeriesContent,
			branch: kotlin.Int) : super() {
		this.branch = branch
		this.owner = owner
	}



}
