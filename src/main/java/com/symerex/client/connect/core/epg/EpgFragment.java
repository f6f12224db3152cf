/*
 * Hosts the program guide screen. The first onCreateView builds the shared EpgTimeRange, and every
 * view creation wires the time bar and content view to it, then loads channels through a
 * FilteredEpgLoader and picks the channel that gets initial focus. Time moves through
 * setTimelinePosition, which clamps the current time, pushes it to both views and sends the
 * visible viewport to the loader. While resumed, a main-thread Handler re-posts refreshTask every
 * 2 s, and foreground events, recording changes and EpgStateHolder callbacks lead back to a
 * refresh or a reload. Most methods use timeline, contentView and dataLoader without null checks,
 * so they need onCreateView to have run.
 */
package com.symerex.client.connect.core.epg;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.content.ContentAvailability;
import app.di2.AppComponent;
import tv.inline.CymeVanPresenter;
import app.disk.LocalizedStrings;
import app.resources.LogHelper;
import app.filter.LivePresenter;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class EpgFragment extends Fragment implements EpgStateHolder.StateListener
{
    public static final int NONE = 0;

    /**
     * True until the first onCreateView; later view recreations of the same instance keep the
     * timeline, handler and channel manager.
     */
    public boolean needsInit = true;


    /** Current time range managed by the fragment. */
    public EpgTimeRange timeline;
    /**
     * Set from the layout on each onCreateView; most methods here cast it to EpgContentView.
     */
    public EpgContentPort contentView;
    public EpgTimeBar timeBar;
    public EpgStateHolder epgCache;
    /**
     * Recreated by setupEpgLoader on each onCreateView; loadPrograms does nothing while it is
     * null.
     */
    public FilteredEpgLoader dataLoader;
    public EpgChannelManager epgModel;
    /**
     * When set on isFireTV() devices, onForegroundRefresh focuses this program's channel again.
     */
    public EpgSeriesEntry pendingProgram;
    public View focusAnchor;
    public View topBar;
    public EpgFragmentListener listener;
    /**
     * Main-looper handler created once in onCreateView; refreshTask runs on it.
     */
    public Handler uiHandler;
    public io.reactivex.rxjava3.disposables.Disposable recordingSubscription;

    public LivePresenter livePresenter;
    public AppLifecycle lifecycle;

    public final LocalizedStrings stringResolver;
    public final EpgDmaManager dmaManager;
    public boolean detached = false;

    /**
     * Period between refreshTask runs while the fragment is resumed.
     */
    private static final long REFRESH_PERIOD_MS = 2000L;

    /**
     * Dependencies are taken from AppManager at construction, so they exist before onCreate.
     */
    public EpgFragment() {
        super();
        stringResolver = AppManager.dependencies.getLocalizedStrings();
        dmaManager = AppManager.dependencies.getEpgDmaManager();
    }

    /**
     * Registered in onCreate and removed in onDestroy; only foreground events lead to work.
     */
    public final AppLifecycleListener lifecycleListener = new AppLifecycleListener() {
        @Override
        public final void onBackground(boolean fromUserInteraction) { }

        @Override
        public final void onForeground(boolean fromUserInteraction, boolean screenChanged) {
            onForegroundRefresh();
        }
    };

    /**
     * Once posted, it re-posts itself every REFRESH_PERIOD_MS; onPause and onDestroy remove it,
     * and onForegroundRefresh removes it before posting so that only one chain runs.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            EpgFragment.this.timeBar.update();
            EpgFragment.this.timeBar.refresh();
            EpgContentView content = (EpgContentView) EpgFragment.this.contentView;
            // Only the minute field is compared: a stored minute of 14 with a clock reading 10:15
            // triggers a content refresh, whatever the hour.
            Calendar now = Calendar.getInstance();
            // Refresh the content once a new minute has started
            if (content.lastUpdateMinute != now.get(Calendar.MINUTE)) {
                ((EpgContentView) EpgFragment.this.contentView).refresh();
            }
            // Re-posting at the end chains the next tick, so the cycle lasts until the callback is
            // removed.
            EpgFragment.this.scheduleRefresh(REFRESH_PERIOD_MS);
        }
    };

    /**
     * A delay of 0 posts for the next pass of the main loop instead of waiting; onResume and
     * onForegroundRefresh use it to tick at once.
     */
    public final void scheduleRefresh(long delayMs) {
        if (delayMs == 0) {
            this.uiHandler.post(this.refreshTask);
        } else {
            this.uiHandler.postDelayed(this.refreshTask, delayMs);
        }
    }

    /**
     * The previous subscription is disposed first so repeated calls hold one; each recording
     * change reloads programs on the main thread, and errors are only printed.
     */
    public final void subscribeRecordings() {
        this.unsubscribeRecordings();
        this.recordingSubscription = RecordingManager.subscribeForRecordingChanges()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(recordings -> this.onDataChanged(), error -> error.printStackTrace());
    }

    public final void unsubscribeRecordings() {
        // Does nothing when there is no subscription or it is already disposed; in the latter case
        // the field keeps the disposed reference.
        if (Objects.nonNull(this.recordingSubscription) && !this.recordingSubscription.isDisposed()) {
            this.recordingSubscription.dispose();
            this.recordingSubscription = null;
        }
    }

    /**
     * EpgStateHolder calls this once onCreateView has registered the fragment, and recording
     * changes call it too; either way the channel list is reloaded.
     */
    @Override
    public final void onDataChanged() {
        this.loadPrograms();
    }

    /**
     * Cancels any pending detail request and re-posts the inline info task with a 300 ms delay.
     */
    public final void hideOverlay() {
        EpgContentPort contentPort = this.contentView;
        if (contentPort != null) {
            EpgContentView view = (EpgContentView) contentPort;
            // Nothing happens unless the inline renderer is showing.
            if (view.inlineRenderer.isShowing()) {
                CymeVanPresenter cymeVan = view.inlineRenderer;
                Runnable pendingTask = cymeVan.loadDelayedRunnable;
                ConsumerSingleObserver observer = cymeVan.loadSubscription;
                if (observer != null) {
                    // Disposing the load subscription cancels an in-flight detail request before
                    // the runnable is posted again.
                    DisposableHelper.dispose(observer);
                    cymeVan.loadSubscription = null;
                }
                Handler handler = cymeVan.handler;
                // Removing first keeps a single pending copy, so rapid calls keep pushing the run
                // to 300 ms after the latest one.
                handler.removeCallbacks(pendingTask);
                handler.postDelayed(pendingTask, 300L);
            }
        }
    }

    public final void onForegroundRefresh() {

        // A null timeline means onCreateView has not initialised the fragment yet, and a null
        // view means it has been destroyed, so there is nothing to refresh.
        if (this.timeline == null || this.getView() == null) {
            return;
        }
        // The timeline is refreshed first so the bar, the position and the content below use its
        // updated times.
        this.timeline.refresh();

        this.timeBar.update();
        this.setTimelinePosition(this.timeline.currentTime);
        this.timeBar.refresh();

        this.contentView.refresh();

        if (AppManager.isFireTV() && this.pendingProgram != null) {
            final String channelId = this.pendingProgram.airing.channelId;
            this.focusChannel(channelId);
        }

        // Drops any pending tick so the immediate post below does not start a second repeating
        // chain.
        this.uiHandler.removeCallbacks(this.refreshTask);
        this.scheduleRefresh(0);
    }

    /**
     * EpgStateHolder callback: reloads programs, then tells the host listener, if one is set, to
     * refresh.
     */
    @Override
    public final void onRefreshSource() {
        this.detached = true;
        this.loadPrograms();
        if (this.listener != null) {
            this.listener.onRefresh();
        }
    }

    /**
     * Jumps the timeline back to its start and focuses the clicked channel's row, animated.
     */
    public final void onProgramClicked(final Channel channel) {

        this.setTimelinePosition(this.timeline.startTime);
        String channelId = channel.id;
        ((EpgContentView) this.contentView).setInitialFocusedChannel(channelId, true);
    }

    public final void updateTimeBarFocus() {

        // Only with the focus manager enabled does the focus anchor stop taking focus;
        // onLoadedPrograms calls this when the timeline is off its start.
        if (AppManager.dependencyProvider.getFocusManager().isEnabled()) {
            this.focusAnchor.setFocusable(false);
        }
    }

    /**
     * Focuses the given channel in the content view of the EPG.
     * @param channel the id of the channel to be focused
     */
    public final void focusChannel(String channel) {

        ((EpgContentView) this.contentView).setInitialFocusedChannel(channel, false);
    }

    /**
     * Chooses the channel to focus after a load. On isFireTV() devices a handled deep link ends
     * the method, otherwise the content view's focused channel is used, then the last watched one;
     * elsewhere the stored first visible channel is used. An id not in the list falls back to the
     * first channel, so a stored id A with channels B and C focuses B. With an empty list and no
     * match, the chosen id, possibly null, is still passed on.
     */
    public final void applyChannelFocus(final List<ChannelInfo> channels, boolean animateFocus) {

        String focusChannelId = null;

        if (AppManager.isFireTV()) {

            // When handleDeepLink returns true the method ends here, before setChannels below.
            if (this.handleDeepLink()) {
                return;
            }

            focusChannelId = ((EpgContentView) this.contentView).focusedChannelId;
            if (focusChannelId == null) {
                focusChannelId = ClientUtils.getLastWatchedChannelId();
            }
        } else {
            // The empty default means nothing is stored; the isNotEmpty check then leaves the
            // focus id null.
            String firstVisibleChannel = AppPreferences.getInstance().preferences.getString("pref_first_visible_channel_id", "");
            if (StringUtils.isNotEmpty(firstVisibleChannel)) {
                focusChannelId = firstVisibleChannel;
            }
        }

        boolean found = false;
        if (!StringUtils.isEmpty(focusChannelId)) {
            for (ChannelInfo channelInfo : channels) {
                if (focusChannelId.equals(channelInfo.channel.id)) {
                    found = true;
                    break;
                }
            }
        }

        ((EpgContentView) this.contentView).channelAdapter.setChannels(channels);
        // If no matching channel id was found then use the first available channel.
        if (!found && StringUtils.hasElements(channels)) {
            focusChannelId = channels.get(0).getChannelId();
        }
        ((EpgContentView) this.contentView).setInitialFocusedChannel(focusChannelId, animateFocus);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added here and removed in onDestroy, so foreground events arrive for the fragment's
        // whole life even while it has no view; onForegroundRefresh checks getView for that.
        this.lifecycle = AppManager.appLifecycle;
        this.lifecycle.addListener(this.lifecycleListener);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_guide, container, false);

        // Runs once per fragment instance; a recreated view reuses the timeline and the channel
        // manager's loading window.
        if (this.needsInit) {
            this.uiHandler = new Handler(Looper.getMainLooper());
            this.epgCache = EpgStateHolder.getInstance();

            Resources resources = this.getContext().getResources();
            int hours = AppManager.isFireTV() ? 105 : AppManager.isMobile() ? 35 : 100;
            this.timeline = new EpgTimeRange(resources, hours);

            Resources res = this.getResources();
            int screenWidth = res.getDisplayMetrics().widthPixels;
            int channelIconWidth = res.getDimensionPixelSize(R.dimen.epg_item_icon_width);
            int scrollBarWidth = res.getDimensionPixelSize(R.dimen.epg_scroll_bar_width);
            int viewPaddingHorizontal = view.getPaddingLeft() + view.getPaddingRight();
            // Width left for program cells is the screen width minus padding, scroll bar and
            // channel icon column: 1920 minus (40 + 10 + 200) gives 1670 px.
            int w = viewPaddingHorizontal + scrollBarWidth + channelIconWidth;
            this.timeline.viewWidth = screenWidth - w;
            float visibleDuration = this.timeline.visibleDuration;
            float viewWidth = this.timeline.viewWidth;
            // Both scales come from the visible duration over that width: 5400 s over 1800 px
            // gives 3 s per pixel and one third of a pixel per second.
            this.timeline.secondsPerPixel = visibleDuration / viewWidth;
            this.timeline.pixelsPerSecond = viewWidth / visibleDuration;
            this.epgModel = ((AppComponent) AppManager.dependencyProvider.component).getEpgChannelManager();
            long startTime = this.timeline.startTime;
            ApiLoadingTimeframe timeframe = this.epgModel.loadingTimeframe;
            timeframe.startTime = startTime;
            timeframe.endTime = startTime + 6300L;
            this.needsInit = false;
        }

        // Registered on every view creation and removed in onDestroyView, matching the view's
        // life.
        this.epgCache.listeners.add(this);

        this.timeBar = view.findViewById(R.id.time_bar);
        this.contentView = view.findViewById(R.id.content);
        this.topBar = view.findViewById(R.id.top_bar);
        this.focusAnchor = view.findViewById(R.id.focus_anchor);

        // Only isFireTV() devices keep the focus anchor visible.
        if (!AppManager.isFireTV()) {
            this.focusAnchor.setVisibility(View.GONE);
        }

        // setupEpgLoader needs timeBar and contentView found above, and loadPrograms needs the
        // loader that setupEpgLoader creates.
        this.setupEpgLoader();
        this.loadPrograms();

        return view;
    }

    @Override
    public final void onDestroy() {
        this.lifecycle.removeListener(this.lifecycleListener);
        this.listener = null;
        // Passing null removes every posted callback and message on this handler, including
        // refreshTask.
        this.uiHandler.removeCallbacksAndMessages(null);

        this.getContext();

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {

        // Clearing the arguments keeps handleDeepLink, which reads them, from acting on the same
        // deep link when the view is created again.
        if (!Objects.isNull(this.getArguments())) {
            this.getArguments().clear();
        }
        this.epgCache.listeners.remove(this);
        this.dataLoader.clearCache();

        this.unsubscribeRecordings();
        super.onDestroyView();
    }

    /**
     * Override to force the hide of any show info dialog.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {

        // Hiding closes the inline info; becoming visible again restores focus only while the user
        // visible hint is set.
        if (hidden) {
            ((EpgContentView) this.contentView).cymeVan.hide(true);
        } else if (this.getUserVisibleHint()) {
            ((EpgContentView) this.contentView).restoreFocus2();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public final void onPause() {

        super.onPause();
        // Stops the periodic tick while paused; onResume restarts it at once.
        this.uiHandler.removeCallbacks(this.refreshTask);
    }

    @Override
    public final void onResume() {

        super.onResume();
        this.scheduleRefresh(0);
    }

    /**
     * Reads channel_id and an optional time string from the arguments. It returns true when a
     * channel id is present and the channel is available, after focusing it and, for a positive
     * time inside the timeline, moving there rounded by TimeUtils.roundToHalfHour; a time outside
     * shows a toast but still returns true. An unavailable channel shows a toast and returns
     * false, as do missing arguments or an empty id.
     */
    public final boolean handleDeepLink() {

        final BaseBundle arguments = this.getArguments();
        final FocusRequest request;
        if (arguments != null) {
            request = new FocusRequest();
            request.channelId = arguments.getString("channel_id", "");
            final String time = arguments.getString("time");
            if (time != null) {
                try {
                    // An unparsable time is logged and leaves focusTime at -1, so no time jump
                    // happens.
                    request.focusTime = Long.parseLong(time);
                } catch (NumberFormatException e) {
                    AppLogger.getInstance().debug("N", "Invalid long for focus time for epg deeplink: ".concat(time));
                }
            }
        } else {
            request = null;
        }

        if (request != null && !StringUtils.isEmpty(request.channelId)) {

            final Channel channel = this.epgModel.getChannel(request.channelId);

            // A channel id the manager does not know reaches isAvailable as null.
            final boolean channelAvailable = ContentAvailability.isAvailable(channel != null ? ContentChannels.toContentData(ContentDataMapper.INSTANCE, channel) : null);

            if (!channelAvailable) {

                final int infoMessageId = R.string.alert_google_channel_message;
                final String infoMessage = this.stringResolver.resolveString(infoMessageId);
                ToastHelper.show(this.requireContext(), infoMessage, ToastHelper.Duration.LONG);
                return false;
            }

            ((EpgContentView) this.contentView).setInitialFocusedChannel(request.channelId, false);

            if (request.focusTime > 0L) {

                final EpgTimeRange epgTimeRange = this.timeline;
                // Inclusive at both ends: startTime 1000 with totalDuration 3600 accepts 1000
                // through 4600.
                final boolean timeInRange = (epgTimeRange.startTime <= request.focusTime) && (request.focusTime <= (epgTimeRange.startTime + epgTimeRange.totalDuration));

                if (timeInRange) {
                    final long halfHour = TimeUtils.roundToHalfHour(request.focusTime);
                    this.setTimelinePosition(halfHour);
                } else {

                    final int infoMessageId = R.string.alert_google_time_message;
                    final String infoMessage = this.stringResolver.resolveString(infoMessageId);
                    ToastHelper.show(this.requireContext(), infoMessage, ToastHelper.Duration.LONG);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the inline info dialog if it is showing.
     */
    public final void hideDetailOverlay() {
        if (this.contentView != null && ((EpgContentView) this.contentView).cymeVan.isShowing()) {
            ((EpgContentView) this.contentView).cymeVan.hide(true);
        }
    }

    /**
     * Resets batch state and builds the loader and view wiring for a newly created view. The reset
     * runs under the batch manager's lock; if the batch start time then needs recalculation,
     * loading is paused and the batches are rebuilt. The new FilteredEpgLoader replaces any
     * earlier one, and both views are attached to the fragment and timeline before their headers
     * are inflated.
     */
    public final void setupEpgLoader() {
        EpgChannelManager channelManager = this.epgModel;
        channelManager.viewport = null;

        // Mark every batch as not loaded and reset the requested channels of each region
        EpgBatchManager batchManager = EpgBatchManager.getInstance();
        synchronized (batchManager) {
            for (EpgBatchManager.RegionBatchSet region : batchManager.batches) {
                Iterator iterator = region.batches.iterator();
                while (iterator.hasNext()) {
                    ((EpgBatch) iterator.next()).setLoaded(false);
                }
                // Only non-empty spare lists are replaced with new empty ones.
                if (StringUtils.isNotEmpty(region.spareBatches)) {
                    region.spareBatches = new ArrayList<>();
                }
            }
        }
        // Checked after the reset; when it holds, clear drops every batch and initBatches builds
        // them again while loading is paused.
        if (EpgBatchManager.getInstance().needsRecalculation(channelManager.getBatchStartTime())) {
            AppLogger.getInstance().info("I",
                    "InitEpgDataLoader: Validate batches - Batch start time needs recalculation, pausing loading and calling initBatches()");
            channelManager.pauseLoading();
            EpgBatchManager.getInstance().clear();
            channelManager.initBatches();
        }
        this.dataLoader = new FilteredEpgLoader(this.timeline, this.epgModel, this.epgCache, this.dmaManager);

        LayoutInflater layoutInflater = this.getLayoutInflater();

        // Initialize EPG components
        this.timeBar.attachFragment(this, this.timeline);
        this.contentView.attachFragment(this, this.timeline);
        this.timeBar.inflateHeader(layoutInflater);
        this.contentView.inflateHeader(layoutInflater);

        DeviceType deviceType = AppManager.getDeviceType();

        // Only FIRE_TV devices have the focus anchor's focusability changed here.
        if (deviceType == DeviceType.FIRE_TV) {
            this.updateTimeBarFocus();
        }
    }

    /**
     * Loads channels and applies focus, doing nothing until setupEpgLoader has created dataLoader.
     * A non-empty programBuffer on the loader is used as it is; otherwise the source's full
     * program list is fetched on the io scheduler and mapped by ChannelListFetchTask.
     * ChannelFilter then applies the reload and startup flags taken from the filter settings, and
     * applyChannelFocus runs on the main thread with no animation. Errors are only printed.
     */
    @SuppressLint("CheckResult")
    public final void loadPrograms() {

        if (this.dataLoader == null) {
            return;
        }

        // The host clears its content before each load starts.
        if (this.listener != null) {
            this.listener.clearContent();
        }

        EpgStateHolder state = dataLoader.getFilterSettings();
        boolean startupEvent = state.isStartup;

        LogHelper.ToastStrings.logStartup();
        boolean reload = state.needsReload();
        final io.reactivex.rxjava3.core.Single dmaStep;
        if (StringUtils.isNotEmpty(this.dataLoader.programBuffer)) {
            LogHelper.ToastStrings.logStartup();
            dataLoader.log.debug("EPG", "All Channels already loaded.");

            dmaStep = io.reactivex.rxjava3.core.Single.just(this.dataLoader.programBuffer);
        } else {
            dmaStep = io.reactivex.rxjava3.core.Single.fromObservable(this.dataLoader.source.getPrograms())
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .map(new ChannelListFetchTask(this.dataLoader, 0));
        }

        dmaStep.map(new ChannelFilter<>(reload, this.dataLoader, startupEvent))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(channels -> this.applyChannelFocus((List<ChannelInfo>) channels, false),
                        error -> ((Throwable) error).printStackTrace());
    }

    /**
     * Returns true when the key is consumed. Back is consumed only while the inline info is
     * showing; page and channel up or down hide it and scroll the content by whole rows; other
     * keys return false.
     */
    public final boolean onKeyEvent(KeyEvent keyEvent) {

        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && ((EpgContentView) contentView).cymeVan.isShowing()) {
            ((EpgContentView) contentView).cymeVan.hide(true);
            return true;
        }

        // Page up: scroll back by one screen of rows
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) || keyEvent.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP) {
            ((EpgContentView) this.contentView).cymeVan.hide(true);
            EpgContentView epgContentView = (EpgContentView) this.contentView;
            // Scrolls by one row fewer than the attached rows: 8 attached rows of 120 px scroll up
            // 840 px, and the new first row takes focus.
            epgContentView.scrollBy(0, -Math.max(epgContentView.getChildCount() - 1, 0) * epgContentView.rowHeight);
            epgContentView.onPageScrolled();
            epgContentView.focusedChannelId = epgContentView.getChannelIdAt(0);
            epgContentView.focusPending = true;
            epgContentView.restoreFocus2();
            return true;
        }

        // Page down: scroll forward by one screen of rows unless the last row is already visible
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) || keyEvent.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            ((EpgContentView) this.contentView).cymeVan.hide(true);
            EpgContentView epgContentView = (EpgContentView) this.contentView;
            int lastIndex = epgContentView.getChildCount() - 1;
            // With one or no attached rows nothing scrolls, but the key still counts as handled.
            if (lastIndex > 0) {
                int lastPosition = epgContentView.getChildViewHolder(epgContentView.getChildAt(lastIndex)).getBindingAdapterPosition();
                // No scroll when the last attached row already shows the adapter's last item.
                if (lastPosition != epgContentView.getAdapter().getItemCount() - 1) {
                    epgContentView.scrollBy(0, Math.max(lastIndex, 0) * epgContentView.rowHeight);
                    epgContentView.onPageScrolled();
                    // If the rows after the scroll reach the end of the list, the last attached
                    // row takes focus, otherwise the first: 8 rows with last position 15 of 20
                    // items gives 8 + 15 at least 20, so the last row.
                    if (epgContentView.getChildCount() + lastPosition >= epgContentView.getAdapter().getItemCount()) {
                        epgContentView.focusedChannelId = epgContentView.getChannelIdAt(epgContentView.getChildCount() - 1);
                    } else {
                        epgContentView.focusedChannelId = epgContentView.getChannelIdAt(0);
                    }
                    epgContentView.focusPending = true;
                    epgContentView.restoreFocus2();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the visible viewport to the loader and stores its first channel id under
     * pref_first_visible_channel_id, which applyChannelFocus reads on devices where isFireTV() is
     * false. With the focus manager enabled, the focus anchor stops taking focus when the timeline
     * is off its start and takes it again at the start.
     */
    public final void onLoadedPrograms(ViewportInfo viewport) {

        this.dataLoader.addBatch(viewport);

        ArrayList<String> values = viewport.channelIds;
        if (StringUtils.hasElements(values)) {
            AppPreferences appPreferences = AppPreferences.getInstance();
            String channelId = values.get(0);
            SharedPreferences.Editor editor = appPreferences.editor;
            editor.putString("pref_first_visible_channel_id", channelId);
            // apply writes the preference in the background, so the caller is not blocked.
            editor.apply();
        }

        if (AppManager.dependencyProvider.getFocusManager().isEnabled()) {

            if (this.timeline.currentTime != this.timeline.startTime) {
                this.updateTimeBarFocus();
            } else if (AppManager.dependencyProvider.getFocusManager().isEnabled()) {
                this.focusAnchor.setFocusable(true);
            }
        }
    }

    public final void refreshContent() {
        ((EpgContentView) this.contentView).restoreFocus2();
    }

    public final void scrollTimeByDelta(long delta) {

        EpgTimeRange epgTimeRange = this.timeline;
        // Round the delta away from zero to whole half-hour steps
        float steps = delta / 1800.0F;
        // Rounding away from zero: a delta of 100 becomes 1800, -100 becomes -1800 and 3600 stays
        // 3600.
        long alignedDelta = (long) (steps >= 0.0F ? Math.ceil(steps) : Math.floor(steps)) * 1800L;
        // The compound assignment stores the unclamped time in currentTime before the two clamps
        // below overwrite it.
        long time = epgTimeRange.currentTime += alignedDelta;
        epgTimeRange.currentTime = Math.max(epgTimeRange.startTime, time);
        // Upper clamp keeps a full visible window: startTime 0, totalDuration 7200 and
        // visibleDuration 5400 cap currentTime at 1800.
        epgTimeRange.currentTime = Math.min(epgTimeRange.currentTime, epgTimeRange.startTime + epgTimeRange.totalDuration - epgTimeRange.visibleDuration);

        this.setTimelinePosition(this.timeline.currentTime);
    }

    public final void scrollFocus(boolean up) {

        EpgContentView epgContentView = (EpgContentView) this.contentView;
        // Moves selection one row from the last focused position, upward when up is true.
        epgContentView.moveSelection(epgContentView.lastFocusedPosition, up ? View.FOCUS_UP : View.FOCUS_DOWN);
    }

    /**
     * Moves the visible time window. The requested start is clamped: with startTime 1000,
     * totalDuration 7200 and visibleDuration 5400 the range is 1000 to 2800, so 5000 becomes 2800
     * and 500 becomes 1000. Both views get the clamped time, then the visible range goes through
     * onLoadedPrograms to the loader.
     */
    public final void setTimelinePosition(long positionMills) {

        EpgTimeRange epgTimeRange = this.timeline;
        long lowerBound = Math.max(epgTimeRange.startTime, positionMills);
        epgTimeRange.currentTime = Math.min(lowerBound, epgTimeRange.totalDuration - epgTimeRange.visibleDuration + epgTimeRange.startTime);

        this.timeBar.setTime(this.timeline.currentTime);
        this.contentView.setTime(this.timeline.currentTime);

        final ViewportInfo visibleRange = ((EpgContentView) this.contentView).buildVisibleRange();
        this.onLoadedPrograms(visibleRange);
    }

    public final void resetScrollPosition() {
        // A refresh (the sign-in's REFRESH_UI) can reach the guide before its view is made: it starts at the top then.
        if (this.contentView != null) ((EpgContentView) this.contentView).smoothScrollToPosition(0);
    }

    /**
     * Target parsed from a deep link; focusTime -1 means no time was given or it failed to parse,
     * and handleDeepLink acts only on values above 0.
     */
    public static final class FocusRequest {
        public String channelId = "";
        public long focusTime = -1L;
    }

    /**
     * Interface used by the EPG component to interact with the containing activity.
     */
    public interface EpgFragmentListener
    {

        void onProgramFocused(EpgSeriesEntry mProgram);

        void onChannelsLoaded(ArrayList<ChannelInfo> channelEntries);

        void onProgramSelected(Channel mChannel);

        boolean hasFocusableContent();

        void focusProgram(Channel channel, boolean scrollToVisible);

        /**
         * Called by loadPrograms before each load starts.
         */
        void clearContent();

        /**
         * Called by onRefreshSource after the reload has been started.
         */
        void onRefresh();
    }

    /** The program that has the guide's focus; the time bar marks its span. */
    public EpgSeriesEntry focusedProgram;

    /**
     * Created with the fragment; it reaches the time bar only once onCreateView has set timeBar.
     */
    public final ProgramFocusNotifier programFocusNotifier = new ProgramFocusNotifier();

    /** Tells the time bar which program took the focus. */
    public final class ProgramFocusNotifier {
        public void notifyFocused(EpgSeriesEntry program) {
            // Calls made before onCreateView has set timeBar are ignored.
            if (timeBar != null) {
                timeBar.showProgram(program);
            }
        }
    }

    /** The presenter that the guide's inline info works through. */
    public final LivePresenter getRecordingManagerRef() {
        return livePresenter;
    }

    /** Moves the guide's visible window to start at a time (epoch seconds). */
    public final void scrollToTime(long time) {
        // Same clamping and viewport loading as setTimelinePosition.
        setTimelinePosition(time);
    }

    /** Tells the user the guide could not load (CallbackDispatcher kind 25, a guide load error, is its only user). */
    public final void showError() {
        // Skips the toast when the fragment has no context, since requireContext would throw then.
        if (getContext() == null) return;
        ToastHelper.show(this.requireContext(), this.stringResolver.resolveString(R.string.error_generic_message), ToastHelper.Duration.LONG);
    }
}
