/*
 * Handles the series options save and cancel clicks: action 0 saves and any other value closes
 * through the navigator. A save does nothing while the previous save subscription is not disposed,
 * goes back when nothing changed, and shows an alert when no channel is selected. Otherwise it
 * builds one Completable for a new series, a series across all channels, or an edited per-channel
 * series. An eligible program is recorded first, the whole chain runs on the io scheduler, and its
 * result reaches presenter.close or onCollectionUpdateError on the main thread, with the
 * subscription kept in presenter.saveDisposable.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View
import alert.AlertBuilder
import alert.SimpleAlert
import app.dispatch4.DispatchRunnable
import app.recording.SeriesRecordingConsumer
import app.moviedetails2.TaskSupplier
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingErrorMapper
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.SimplifiedSeriesRecording
import com.symerex.client.rest.data.ChannelData

class SeriesRecordingClickListener(private val presenter: SeriesOptionsPresenter, private val action: Int): View.OnClickListener {

  override fun onClick(v: View?) {
    when (action) {
      // Save button
      0 -> {
        // While the stored subscription exists and is not disposed, further save clicks are
        // ignored, which prevents parallel saves.
        if (presenter.saveDisposable == null || presenter.saveDisposable!!.isDisposed()) {
          val seriesModel = presenter.seriesRecordingModel
          val optionsHolder = seriesModel.options
          if (optionsHolder.originalOptions == optionsHolder.options) { // No changes, just dismiss
            presenter.navigator.navigateBack()
            return
          }
          // An empty selection stops here, before the loading indicator is shown.
          if (optionsHolder.channelSelection.selectedChannelIds.isEmpty()) {
            presenter.actionPresenter.apply {
              val alertBuilder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
              alertBuilder.messageId = R.string.channel_selection_invalid
              alertBuilder.showAlert()
            }
            return
          } else presenter.actionPresenter.showLoading()

          val currentOptions = seriesModel.options
          // The branch is chosen by originalOptions: null means no series recording exists yet,
          // isSeriesAcrossAllChannels takes the all-channels path, and anything else is handled as
          // a per-channel difference.
          val completable = when {
            currentOptions.originalOptions == null -> {
              // New series recording on the selected channels
              val optHolder = seriesModel.options
              val options = optHolder.options
              val allowRepeatRecording = options.allowRepeatRecording

              val postRollDuration = options.postRollDuration

              val selectedChannelIds = optHolder.channelSelection.getSelectedChannels().map { channelData -> channelData.id }
              val keepAtMost = options.keepAtMost
              val seriesId = seriesModel.seriesId
              val simplifiedSeriesRecording =
                SimplifiedSeriesRecording(
                  seriesId,
                  allowRepeatRecording,
                  postRollDuration,
                  selectedChannelIds,
                  keepAtMost,
                  false
                )
              // Single.defer calls the supplier only on subscription, so no request starts until
              // the chain is subscribed at the end of onClick; errors are replaced by the
              // Completable that HTTP_ERROR_MAPPER returns.
              io.reactivex.rxjava3.core.Completable.fromSingle(
                io.reactivex.rxjava3.core.Single.defer(TaskSupplier(simplifiedSeriesRecording, 4) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
                  .doOnSuccess(SeriesRecordingConsumer(seriesModel.seriesName) as io.reactivex.rxjava3.functions.Consumer<Any>)
              )
                .onErrorResumeNext(RecordingErrorMapper.HTTP_ERROR_MAPPER as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.CompletableSource>)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            }
            // The non-null assertion holds because the first branch already took the null case.
            currentOptions.originalOptions!!.isSeriesAcrossAllChannels -> {
              val optHolder = seriesModel.options
              // A series recorded across all channels keeps its original channel list
              val simplifiedSeriesRecording = SimplifiedSeriesRecording(
                  seriesModel.seriesId,
                  optHolder.options.allowRepeatRecording,
                  optHolder.options.postRollDuration,
                  currentOptions.originalOptions!!.channelIds,
                  optHolder.options.keepAtMost,
                  true
                )
              // This branch sends the request with the last flag set to true, while the
              // per-channel branch uses false.
              RecordingManager.deleteSeriesRecording(
                seriesModel.seriesName,
                simplifiedSeriesRecording
              )
            }
            else -> {
              val completableList: MutableList<io.reactivex.rxjava3.core.Completable> = ArrayList()
              val optHlder = seriesModel.options
              // True only when post-roll and the repeat flag are unchanged and hasChanges() is
              // false; changing post-roll from 0 to 120 makes it false, so every kept channel is
              // sent with the new settings.
              val isEmptyChanges =
                !(optHlder.originalOptions != null && optHlder.options.postRollDuration != optHlder.originalOptions!!.postRollDuration) &&
                    (optHlder.originalOptions == null || optHlder.originalOptions!!.allowRepeatRecording == optHlder.options.allowRepeatRecording) &&
                    !optHlder.hasChanges()
              // Channels that stay selected get the new settings
              val unselectedChannels: List<ChannelData> = if (isEmptyChanges) emptyList()
              else {
                // intersect keeps ids present in both lists, so original [a, b] and new [b, c]
                // give [b]; ids without channel data are dropped.
                optHlder.options.channelIds
                  .intersect(optHlder.originalOptions?.channelIds ?: emptyList())
                  .mapNotNull { channelId -> optHlder.channelSelection.getChannelData(channelId) }
              }
              val unselectedChannelIdValues = unselectedChannels.map { channelData -> channelData.id }.toMutableList()
              if (unselectedChannelIdValues.isNotEmpty()) {
                val simplifiedSeriesRecording = SimplifiedSeriesRecording(
                    seriesModel.seriesId,
                    optHlder.options.allowRepeatRecording,
                    optHlder.options.postRollDuration,
                    unselectedChannelIdValues,
                    optHlder.options.keepAtMost,
                    false
                  )
                completableList.add(
                  RecordingManager.deleteSeriesRecording(
                    seriesModel.seriesName,
                    simplifiedSeriesRecording
                  )
                )
              }

              // Schedule recordings on newly added channels, if any
              var newSelectedChannelIds = (optHlder.options.channelIds - (optHlder.originalOptions?.channelIds ?: emptyList()))
                .mapNotNull { channelId -> optHlder.channelSelection.getChannelData(channelId) }
                .map { channelData -> channelData.id }
              // With original [a, b] and new [b, c], the difference is [c], which gets a new
              // recording request.
              if (newSelectedChannelIds.isNotEmpty()) {
                val simplifiedSeriesRecording =
                  SimplifiedSeriesRecording(
                    seriesModel.seriesId,
                    optHlder.options.allowRepeatRecording,
                    optHlder.options.postRollDuration,
                    newSelectedChannelIds,
                    optHlder.options.keepAtMost,
                    false
                  )
                completableList.add(
                  io.reactivex.rxjava3.core.Completable.fromSingle(
                    io.reactivex.rxjava3.core.Single.defer(TaskSupplier(simplifiedSeriesRecording, 4) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
                      .doOnSuccess(SeriesRecordingConsumer(seriesModel.seriesName) as io.reactivex.rxjava3.functions.Consumer<Any>)
                  )
                    .onErrorResumeNext(RecordingErrorMapper.HTTP_ERROR_MAPPER as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.CompletableSource>)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                )
              }

              // Channels that were deselected
              val latestOptions = seriesModel.options
              // The variable is reused for the reverse difference: original [a, b] minus new [b,
              // c] gives [a], and orEmpty covers a null original list.
              newSelectedChannelIds =
                (latestOptions.originalOptions?.channelIds?.minus(latestOptions.options.channelIds))
                    .orEmpty().mapNotNull { channelId -> latestOptions.channelSelection.getChannelData(channelId) }.map { it.id }
              if (newSelectedChannelIds.isNotEmpty()) {
                completableList.add(
                  RecordingManager.updateSeriesChannels(
                    seriesModel.seriesId,
                    newSelectedChannelIds,
                    false
                  )
                )
              }
              // concat runs the requests one after another in list order (kept, added, removed)
              // and stops at the first error; an empty list completes at once.
              io.reactivex.rxjava3.core.Completable.concat(completableList)
            }
          }
          // Only an eligible program is recorded before the series requests; otherwise the chain
          // starts from an already completed Completable.
          val program =
            if (seriesModel.isEligibleProgram) seriesModel.contentData else null
          val startSingle = if (program != null) presenter.recordingManager.startRecording(program)
            else io.reactivex.rxjava3.core.Completable.complete()
          // andThen subscribes to the series requests only after the start-recording step
          // completes, so a failed start skips them and goes straight to onCollectionUpdateError.
          presenter.saveDisposable = startSingle.andThen(completable).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(presenter::close, presenter::onCollectionUpdateError)
        }
      }
      // Cancel button
      else -> presenter.navigator.close()
    }
  }
}
