/*
 * Adapts one object to three callback roles: a Consumer that starts a playback session from a
 * loaded program, a dialog button listener that opens the series extra-time dialog, and an
 * ObservableOnSubscribe that loads a carousel page. The four untyped constructor fields are cast
 * differently in each method, so a caller must fill them with the types that the role it uses
 * expects.
 */
package app.media.session3

import android.content.DialogInterface
import android.util.TimingLogger
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import alert.AlertDialogBase
import app.epg.MultiRoleFactory
import app.recording.series.RecordingActions
import app.recording.series.SeriesExtraTimeFragment
import com.symerex.client.connect.core.datasources.CarouselDataSource
import com.symerex.client.connect.core.datasources.CarouselRequest
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.PostRollDurationUpdater
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.rest.data.ProgramData

class CarouselLoadCallback(val owner:Any?, val payload:Any?, val logger:Any?, val extra:Any?):Consumer<Any>,ObservableOnSubscribe<Any>,AlertDialogBase.ButtonListener{
  override fun accept(t:Any){
    // The incoming value may be null and is passed through as the program; owner, payload, logger
    // and extra must hold the session, request, optional timer and channel.
    val p=t as ProgramData?
    (owner as PlaybackSession).startSessionFromProgram(payload as PlaybackSession.PlaybackRequest,logger as TimingLogger?,extra as Channel,p)}
  override fun onButtonClick(which:Int){
    val actions=owner as RecordingActions
    // Only the positive button does anything; negative, neutral or any other value leaves the
    // dialog result ignored.
    if(which==DialogInterface.BUTTON_POSITIVE)SeriesExtraTimeFragment.showExtraTimeDialog(payload as ContentData,logger as PostRollSettingsModel,actions.navigator,actions.screenController,extra as PostRollDurationUpdater)
  }
  override fun subscribe(emitter:ObservableEmitter<Any>){
    val searchText=extra as String?
    val owner=this.owner as CarouselDataSource
    // In this role the field names do not match their use: payload carries the cache argument,
    // logger the request and extra the search text.
    val useCache=payload as String?
    val opt=this.logger as CarouselRequest
    try{
      // Results are handed to a MultiRoleFactory that holds the data source, request and emitter,
      // so it is the one that pushes items into this observable.
      owner.pageCache.loadCarousel(useCache,opt.searchText,searchText,opt.options).subscribe(MultiRoleFactory(owner,opt,emitter,4))
    }catch(t:Throwable){
      AppLogger.getInstance().error("PCDCarouselLoader","Error while loading Carousel {}",opt.searchText)
      emitter.onError(t)
    }
  }
}
