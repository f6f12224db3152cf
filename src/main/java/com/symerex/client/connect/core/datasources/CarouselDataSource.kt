/*
 * Loads one carousel page. load() adds default params, a length of pageSize unless one is already
 * set, and the current requestOffset. It then wraps a CarouselLoadCallback, built from the auth
 * token, the request and the public IP, in Observable.create. Each emitted carousel is flattened
 * into its content items by carouselFlattener.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RequestParamUtils
import app.di2.AppComponent as DependencyGraph
import app.epg.TaskHandler
import io.reactivex.rxjava3.core.Observable
import app.resources.LogHelper
import app.media.session3.CarouselLoadCallback

class CarouselDataSource : ContentDataSource<CarouselRequest>(ContentDataSource.Type.CAROUSEL, CarouselRequest::class.java) {
  var requestOffset = 0
  val pageCache: TaskHandler = TaskHandler(10)
  val dependencyProvider: DependencyGraph = AppManager.getDependencyProvider()

  override fun load(data: CarouselRequest): Observable<ContentData> {
    // The !! throws when there is no token, so load fails before any request is built.
    val authToken = dependencyProvider.getAuthController().getToken()!!
    val locationHeader = ClientUtils.getPublicIp()
    val requestParams = data.params
    RequestParamUtils.addDefaults(requestParams)
    if (!requestParams.containsKey("length")) requestParams["length"] = pageSize.toString()
    // The offset is always overwritten from requestOffset, while a length the caller supplied is
    // kept.
    requestParams["offset"] = requestOffset.toString()
    LogHelper.carouselLog.log()
    @Suppress("UNCHECKED_CAST")
    return Observable.create(CarouselLoadCallback(
        this, authToken, data, locationHeader
    ))
      .flatMap(CarouselFlattener.carouselFlattener) as Observable<ContentData>
  }

  override fun isRefreshable(): Boolean {
    return true
  }
}
