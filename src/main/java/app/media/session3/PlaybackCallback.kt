/*
 * Dispatches playback and recording results on an integer kind, using four untyped fields whose
 * meaning depends on that kind. For Consumer calls, kind 0 takes an authorized (params,
 * authorization) pair and either drops it as preempted, switches a paused ongoing recording to
 * live, or builds a VideoView and a player and starts it; any other kind handles the next catchup
 * or recording program for a TV controller. For RecordingResultCallback calls, kind 2 refreshes a
 * movie details row and moves focus, and any other kind refreshes a series details row.
 */
package app.media.session3

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

import android.util.TimingLogger
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.binders.FrameViewHolder
import app.browse.TimingCallback
import app.cache.CallbackAdapter
import app.di2.AppComponent
import app.harmonic.CatchupPlayer
import app.harmonic.HarmonicSession
import app.harmonic.RecordingPlayer
import app.harmonic.VodPlayer
import app.media3.PlaybackParams
import app.player2.BasePlayer
import app.player2.ContentProgress
import app.playback.PlaybackSessionModel
import app.playback5.PlaybackHelper
import app.series.MovieContent
import app.series.SeriesContent
import app.media.PlaybackSession as SessionProvider
import app.tv.details.MovieDetailsPresenter
import app.tv.details.SeriesDetailsPresenter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.media.session.authorization.AuthorizationResult
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.mediaengine.ViewMode
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording

class PlaybackCallback(val owner:Any?, val arg1:Any?, val arg2:Any?, val arg3:Any?, val kind:Int):Consumer<Any>,RecordingResultCallback{
  override fun accept(t:Any){
    when(kind){
      0->{
        val session=owner as PlaybackSession
        val m=arg1 as PlaybackSessionModel
        val timer=arg2 as TimingLogger?
        val complete=arg3 as Action?
        // authorized pair
        val pair=t as Pair<*,*>
        // The pending authorization observer is cleared first, since this result is the one it was
        // waiting for.
        session.authorizationObserver=null
        val params=pair.first as PlaybackParams
        val authorization=pair.second as AuthorizationResult
        // Preemption checks apply only to MAIN sessions: if another session replaced this model,
        // or the state machine has moved past AUTHORIZING_PLAYBACK, the stream sessions this
        // authorization opened are released and nothing is played.
        if(!session.isSameSession(m)&&session.mediaSessionType===MediaSessionType.MAIN){
          AppLogger.getInstance().warn("MediaSession","another playback session started, preempted!")
          authorization.streamManager?.releaseSessions()
        }else if(session.stateMachine.state!==State.AUTHORIZING_PLAYBACK&&session.mediaSessionType===MediaSessionType.MAIN){
          AppLogger.getInstance().warn("MediaSession","state is not AUTHORIZING_PLAYBACK, preempted!")
          authorization.streamManager?.releaseSessions()
        }else{
          timer?.addSplit("playback authorized")
          session.callbackProxy.onPlaybackAuthorized()
          // Determine how to load playback and when
          val start=params.startPosition()
          AppLogger.getInstance().info("MediaSession","creating {} player",m.mediaType)
          // The labelled block yields the Completable for whichever start path is taken; returns
          // from l1 leave the block early with an error or an already-completed start.
          val started:Completable=run l1@{
          // Switching to live is considered only when it is not disabled in config and the model
          // is a paused recording.
          if(!session.playbackConfiguration.liveSwitchDisabled&&m.mediaType===MediaConstants.MEDIA_TYPE.RECORDING&&m.paused){
            val r=m.recording
            val channelId=r.channel_id
            // branch 1: switch to live
            val ch=AppManager.dependencies.epgRepository.getChannel(channelId)
            // An unknown channel id ends the start with an error that reaches the session error
            // handler.
            if(ch==null)
              return@l1 Completable.error(IllegalArgumentException("Channel id (" + channelId + ") is not valid."))
            val mData=m.programContent
            // Live is chosen when the start position is at or past the later of the channel start
            // time and timeshift offset, for example start 1600 with values 1000 and 1500 gives
            // threshold 1500, so it switches; the recording must also be "ongoing", compared
            // ignoring case, and have program data.
            if(start>=Math.max(session.timeshiftTracker.getChannelStartTime(ch),session.timeshiftTracker.getTimeshiftOffset(ch))&&"ongoing".equals(r.recording_status,ignoreCase = true)&&mData!=null&&mData.program!=null){
              // The session is stopped and the authorized streams released before switchToLive,
              // because the live path does not use this authorization.
              session.stateMachine.setState(State.STOPPED,true)
              authorization.streamManager?.releaseSessions()
              val pData=mData.program
              AppLogger.getInstance().debug("MediaSession","Switching to live")
              session.switchToLive(pData,start)
              return@l1 io.reactivex.rxjava3.core.Completable.complete()
            }
          }
          // branch 2: standard creation
          val old=session.player
          // Listeners of the previous player are cleared under their own lock, so late events from
          // it no longer reach this session.
          old?.let{synchronized(it.listeners){it.listeners.clear()}}
          val activity=session.activityRef.get()
          val vh=session.viewHolder
          val container=vh?.container
          val surface=vh?.holder
          // Both an activity and a container are required; the surface holder read above is not
          // consulted here.
          if(activity==null||container==null){
            Completable.error(IllegalStateException("Expected either an activity and framelayout container or a surface"))
          }else{
            val sm=authorization.streamManager
            val key=authorization.sessionKey
            // Only a FrameViewHolder gets a fresh VideoView, replacing any views already in the
            // container; overlay sessions are z-ordered above the main surface and filled to the
            // view.
            if(vh is FrameViewHolder){
              val group=vh.container
              if(group!=null){
                if(group.childCount>0)group.removeAllViews()
                val vv=VideoView(activity)
                if(session.mediaSessionType.isOverlay()){
                  vv.surfaceView.setZOrderMediaOverlay(true)
                  vv.setViewMode(ViewMode.FILL)
                }
                vv.visibility=View.VISIBLE
                vv.tag="VideoView"
                group.addView(vv,FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER))
              }
            }
            // The player class follows the ordinal of currentSession's media type, not the
            // model's, and currentSession must be non-null: 0 builds HarmonicSession, 1 VodPlayer,
            // 2 CatchupPlayer when isAlternate or else RecordingPlayer, and any other ordinal
            // gives null.
            session.player=when(session.currentSession!!.mediaType.ordinal){
              0->{
                val p=HarmonicSession(session,activity.applicationContext,activity,params,sm,key)
                val cfg=params.configuration()
                p.ready=cfg.ready
                p.adPlaying=cfg.adPlaying
                p}
              1->{
                val p=VodPlayer(session,activity.applicationContext,activity,params,sm,key)
                val cfg=params.configuration()
                p.ready=cfg.ready
                p.adPlaying=cfg.adPlaying
                p}
              2->{
                val p:BasePlayer=if(session.currentSession!!.isAlternate)CatchupPlayer(session,activity.applicationContext,activity,params,sm,key)else RecordingPlayer(session,activity.applicationContext,activity,params,sm,key)
                val cfg=params.configuration()
                p.ready=cfg.ready
                p.adPlaying=cfg.adPlaying
                p}
              else->null}
            val p=session.player
            // A null player, from an unhandled ordinal, turns into an error instead of a start.
            if(p==null){
              Completable.error(IllegalStateException("Could not create player"))
            }else{
              p.addListener(session.sessionListener)
              AppLogger.getInstance().info("MediaSession","created player {}, starting playback",session.player)
              val config=session.playbackConfiguration
              val speed=config.playbackSpeed
              val lg=config.timingLogger
              // The state is set to STARTING_PLAYBACK before the start observable is created, so
              // the preemption check above no longer passes for later authorizations.
              session.stateMachine.setState(State.STARTING_PLAYBACK,true)
              val np=session.player
              // IndicatorRole runs the actual start; its items are ignored and only completion or
              // error matter, with TimingCallback recording the timing on completion.
              Observable.create(IndicatorRole(session,np,lg,start,speed,authorization)).ignoreElements().doOnComplete(TimingCallback(lg,2))
            }
          }
          }
          // Every path ends here: success runs BatchLoadTask and then the caller's action, or an
          // empty action when none was given, while any error Completable above goes to the
          // session's error handler.
          started.doOnComplete(BatchLoadTask(0,session,timer))
            .subscribe(complete?:io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION,session.errorHandler)
        }
      }else->{
        // recording program
        val result=t as Result2<*>?
        val tv=owner as TvControllerFragment
        // In this branch arg1 is the channel data at request time, arg2 an optional browse
        // controller and arg3 the recording that just ended.
        val helper=arg2 as BrowseController?
        if(result is Result2.Success<*>){
          val pr=result.value as Pair<*,*>
          val program=pr.first as ProgramData
          val rec=pr.second as Recording?
          if((arg1 as ContentData?)===tv.userExperienceModel.channelData){
            val isStartover=MediaErrorUtils.isStartoverAvailable(program,SessionProvider.getInstance().session)
            // Playback continues into the next program only when a recording exists for it and it
            // allows catchup, or startover that the current session can use; otherwise playback
            // restarts.
            if(rec!=null&&(program.is_catchup_enabled||(program.is_startover_enabled&&isStartover))){
              val currentProgram=program
              // The resume position is how far the ended recording runs past the next one's start,
              // clamped at zero: an end of 5000 and a start of 3000 resume at 2000, while a start
              // after the end resumes at 0.
              val startTime=Math.max(0L,RecordingUtils.getRecordingTimeRange(arg3 as Recording).endTime-RecordingUtils.getRecordingTimeRange(rec).startTime)
              val newChannelObj=ContentDataMapper.fromProgram(currentProgram)
              val introActions=PlaybackHelper(helper,tv)
              val configuration=ContentProgress(newChannelObj)
              configuration.resumePosition=startTime
              configuration.seeking=true
              configuration.ended=true
              introActions.startPlayback(configuration)
            }else PlaybackHelper(helper,tv).restartPlayback(false)
          }
        }else{
          // A failed lookup falls back to restarting the current playback.
          AppLogger.getInstance().error("B","Next catchup/recording program is not available")
          PlaybackHelper(helper,tv).restartPlayback(false)
        }
      }
    }
  }
  // RecordingResultCallback for movie/series
  override fun onResult(statusCode:Int,statusMsg:String?,details:Boolean){
    // Kind 2 is the movie details presenter; every other kind is treated as the series presenter
    // and the fields are cast to its types.
    when(kind){
      2->{
        val pres=owner as MovieDetailsPresenter
        val holder=arg1 as MovieDetailsPresenter.MovieViewHolder
        val lt=arg2 as MovieContent
        val resume=arg3 as ContentData?
        if(details){
          pres.logRowView(holder,lt)
          pres.bindViewHolder(holder,lt)
          // While the presenter state holds an active, undisposed subscription, the badge and icon
          // are hidden and the left panel shown.
          holder.presenterState.disposable?.takeIf{!it.isDisposed()}?.let{
            holder.badgeImage.visibility=View.GONE
            holder.iconView.visibility=View.GONE
            holder.leftPanel.visibility=View.VISIBLE
          }
          val row=androidx.leanback.widget.Action(3L)
          pres.actionListener.onAction(row,resume,lt.resolveLinked)
        }
        // Focus goes to the play button if visible, else the watch button, else the record button
        // when visible; the watch button's animation is cleared when play takes focus.
        val playBtn=holder.button
        val startBtn=holder.watchButton
        if(playBtn.visibility==View.VISIBLE){
          startBtn.clearAnimation()
          playBtn.requestFocus()
        }else if(startBtn.visibility==View.VISIBLE){
          startBtn.requestFocus()
        }else{
          holder.recordButton.takeIf{it.visibility==View.VISIBLE}?.requestFocus()
        }
      }
      else->{
        // series variant with the same arguments
        val pres=owner as SeriesDetailsPresenter
        val holder=arg1 as SeriesDetailsPresenter.SeriesViewHolder
        val lt=arg2 as SeriesContent
        val resume=arg3 as ContentData
        // The series variant rebinds and fires action id 3 like the movie one, but does not move
        // focus.
        if(details){
          pres.logRowView(holder,lt)
          pres.bindViewHolder(holder,lt)
          val row=androidx.leanback.widget.Action(3L)
          pres.actionListener.onAction(row,resume,lt.resolvesLinked())
        }
      }
    }
  }
}
