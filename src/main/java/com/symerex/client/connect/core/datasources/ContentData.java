package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.rest.data.sharedref.SharedRef;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One item that the screens show: a program airing, a recording, a video, a series, a network, a
 * shared reference and its assets. ContentDataMapper builds it from the backend's data and keeps
 * that data in the matching field (program, recording, vod, ...); the other fields hold what every
 * kind has. refType names the backend kind as a string ("program", "vod", "recording",
 * "shared_ref"); type is the app's kind. Times are in seconds since the epoch.
 */
public class ContentData extends ContentRestrictions implements Serializable {

    /**
     * The app's kind of an item. Callers switch on the ordinals (channel 2, program 3, vod 4, series 5,
     * individual recording 6, series recording 7, shared ref 8, shared ref search hit 9), so the
     * order is kept.
     */
    public enum Type {
        NETWORK, ASSET, CHANNEL, PROGRAM, VOD, SERIES, INDIVIDUAL_RECORDING, SERIES_RECORDING, SHARED_REF,
        SHARED_REF_SEARCH_HIT, ACTION_BUTTON, SERVICE, OFFER, EXTERNAL, RECORDING_GROUP, RECORDING, LIVE, EPISODE
    }

    /** What a program or video is about, from its category; callers switch on episode 0 and movie 1. */
    public enum ContentType {
        EPISODE, MOVIE, CLIP, MUSIC, SHORT_FORM, SEGMENT, HIGHLIGHTS
    }

    public Type type;
    public ContentType contentType;
    /** The data source that produced the item, when a data source did. */
    public ContentDataSource.Type sourceType;
    public String id;
    public String refType;
    /** The id that the backend knows the item by under its refType. */
    public String refId;
    public String contentId;
    public String name;
    public String title;
    public String parentTitle;
    public String seriesId;
    public String network;
    public String providerId;
    public String imageId;
    public String imageFormat;
    /** A direct URL of the item's image, when the backend gives one instead of an image id. */
    public String imageUrl;
    /** The em_format extended property of the item (e.g. its video format), for recents. */
    public String emFormat;
    public long duration;
    /** A recording played as catch-up of its program. */
    public boolean catchup;
    public List<String> networks;

    public ProgramData program;
    public LiteProgramData liteProgram;
    public Recording recording;
    public SeriesRecording seriesRecording;
    public VideoOnDemandData vod;
    public SeriesData series;
    public NetworkData networkData;
    public Tile tile;
    public SharedRef sharedRef;
    /** The assets of a shared reference, each mapped on its own. */
    public List<ContentData> sharedRefs;

    // Kotlin callers name the backend objects with a "Data" suffix (programData, vodData, ...);
    // these accessors give them the same fields.

    public ProgramData getProgramData() {
        return program;
    }

    public VideoOnDemandData getVodData() {
        return vod;
    }

    public SeriesData getSeriesData() {
        return series;
    }

    public void setSeriesData(SeriesData series) {
        this.series = series;
    }

    public Recording getRecordingData() {
        return recording;
    }

    public List<ContentData> getSharedRefAssets() {
        return sharedRefs;
    }

    /** The assets of a shared reference ({@link #sharedRefs}), empty until loaded: core.models.RelatedModel looks through them for a VOD asset. */
    public List<ContentData> sharedContents() {
        return sharedRefs != null ? sharedRefs : Collections.<ContentData>emptyList();
    }

    /**
     * The guide channel of the item (Kotlin's {@code channel} extension, core.epg.ContentChannels), under the name
     * core.presenters.BadgePresenter reads it by (EpgChannel is core.epg.Channel).
     */
    public com.symerex.client.connect.core.epg.Channel getEpgChannel() {
        return com.symerex.client.connect.core.epg.ContentChannels.getChannel(this);
    }

    /**
     * The details a shared reference carries of its own assets (its sharedRef's assets), null
     * until its details are loaded; the carousels load them when neither this nor
     * {@link #getSecondaryDetails()} is there (CarouselSection.SharedRefResolver).
     */
    public List<SharedRef.Asset> getPrimaryDetails() {
        return sharedRef == null ? null : sharedRef.assets;
    }

    /** The assets of a shared reference each mapped as an item (sharedRefs), null until loaded. */
    public List<ContentData> getSecondaryDetails() {
        return sharedRefs;
    }

    /** Items related to this one that a screen keeps with it; a shared reference loaded again carries them over (ContentRefUtils). */
    public List<ContentData> relatedItems;

    public List<ContentData> getRelatedItems() {
        return relatedItems;
    }

    public String getTitle() {
        return title;
    }

    /** The title shown for the item while its playback starts: its title. */
    public String displayTitle() {
        return getTitle();
    }

    public long getDuration() {
        return duration;
    }

    public boolean isClip() {
        return contentType == ContentType.CLIP;
    }

    /** A series (the series itself, not one of its episodes or recordings). */
    public boolean isSeries() {
        return type == Type.SERIES;
    }

    /** The same as {@link #isSeries()}, as app.deeplink.ContentTypeMapper asks it. */
    public boolean isSeriesItem() {
        return isSeries();
    }

    public boolean isVod() {
        return type == Type.VOD || vod != null;
    }

    /** Whether the item can be watched now: available and not expired (ContentUtils.isAvailable). */
    public boolean isAvailable() {
        return ContentUtils.INSTANCE.isAvailable(this);
    }

    public boolean isRecording() {
        return type == Type.INDIVIDUAL_RECORDING || type == Type.RECORDING;
    }

    public boolean isCatchUp() {
        return catchup;
    }

    public boolean isProgram() {
        return type == Type.PROGRAM;
    }

    public boolean isChannel() {
        return type == Type.CHANNEL;
    }

    public boolean isMovie() {
        return contentType == ContentType.MOVIE;
    }

    /** Linear content airs at a fixed time on a channel: a program or a recording of one. */
    public boolean isLinear() {
        return program != null || recording != null || liteProgram != null;
    }

    /** A program that is on air now. */
    public boolean isLive() {
        if (!isLinear() || isRecording()) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        return getStartTime() <= now && now < getEndTime();
    }

    public String getChannelId() {
        if (program != null) {
            return program.channel_id;
        }
        if (recording != null) {
            return recording.channel_id;
        }
        if (liteProgram != null) {
            return liteProgram.getChannelId();
        }
        if (seriesRecording != null) {
            return seriesRecording.channel_id;
        }
        return type == Type.CHANNEL ? id : null;
    }

    /** The start of the airing or, for a recording, of what was recorded; 0 when there is none. */
    public long getStartTime() {
        if (recording != null) {
            return recording.start_time;
        }
        if (program != null) {
            return program.start_time;
        }
        return liteProgram != null ? liteProgram.getStartTime() : 0L;
    }

    public long getEndTime() {
        if (recording != null) {
            return recording.end_time;
        }
        if (program != null) {
            return program.end_time;
        }
        return liteProgram != null ? liteProgram.getEndTime() : 0L;
    }

    public String getSeriesName() {
        if (program != null && program.series_name != null) {
            return program.series_name;
        }
        if (recording != null && recording.series_name != null) {
            return recording.series_name;
        }
        if (vod != null && vod.series_name != null) {
            return vod.series_name;
        }
        if (sharedRef != null && sharedRef.series_name != null) {
            return sharedRef.series_name;
        }
        if (series != null) {
            return series.name;
        }
        return liteProgram != null ? liteProgram.seriesName : null;
    }

    /** The shared reference that groups this item: its own id for a shared reference. */
    public String getSharedRefId() {
        if (sharedRef != null) {
            return sharedRef.id;
        }
        if (program != null && program.shared_ref_id != null) {
            return program.shared_ref_id;
        }
        if (vod != null && vod.shared_ref_id != null) {
            return vod.shared_ref_id;
        }
        return recording != null ? recording.shared_ref_id : null;
    }

    /** The kind of item the id belongs to: its refType, else its type (e.g. a Watch Next id prefix). */
    public String getCategory() {
        return refType != null ? refType : (type != null ? type.name().toLowerCase(java.util.Locale.ROOT) : null);
    }

    public List<String> getCategories() {
        if (program != null) {
            return program.category;
        }
        if (recording != null) {
            return recording.category;
        }
        if (vod != null) {
            return vod.category;
        }
        return liteProgram != null ? liteProgram.getCategory() : null;
    }

    /** The assets of a shared reference; never null. */
    public List<ContentData> getChildren() {
        return sharedRefs != null ? sharedRefs : Collections.<ContentData>emptyList();
    }

    /** The assets of a shared reference (the same as {@link #getChildren()}); never null. */
    public List<ContentData> getAssets() {
        return getChildren();
    }

    /** The airings among the assets of a shared reference, or null when it has none. */
    public List<ContentData> getAirings() {
        if (sharedRefs == null) {
            return null;
        }
        List<ContentData> airings = new ArrayList<>();
        for (ContentData child : sharedRefs) {
            if (child.program != null) {
                airings.add(child);
            }
        }
        return airings.isEmpty() ? null : airings;
    }

    /** The same as {@link #isLive()}: an airing that is on now. */
    public boolean isOnNow() {
        return isLive();
    }

    /** The same as {@link #isOnNow()}, as app.deeplink.ContentTypeMapper asks it of a program. */
    public boolean isAiringNow() {
        return isOnNow();
    }

    /** An airing that has not started yet. */
    public boolean isUpcoming() {
        return isLinear() && getStartTime() > System.currentTimeMillis() / 1000L;
    }

    /** A linear airing on now (recordings of it included). */
    public boolean isAiring() {
        long now = System.currentTimeMillis() / 1000L;
        return isLinear() && getStartTime() <= now && now < getEndTime();
    }

    /** Started already (or starting now): not a future airing. */
    public boolean isPastOrNow() {
        return getStartTime() <= System.currentTimeMillis() / 1000L;
    }

    /** A stand-in entry whose program is not announced yet ("_tba_" in its id, as EPG entries mark them). */
    public boolean isPlaceholder() {
        return id != null && id.contains("_tba_");
    }

    /** An airing that is over. */
    public boolean hasEnded() {
        return isLinear() && getEndTime() <= System.currentTimeMillis() / 1000L;
    }

    /** The item airs on a live channel: a channel, or a program or recording with a channel id that has not ended. */
    public boolean hasLiveChannel() {
        String channelId = getChannelId();
        return channelId != null && !channelId.isEmpty() && !hasEnded();
    }

    /** A program that is on air now (the same as {@link #isLive()}). */
    public boolean isOnAir() {
        return isLive();
    }

    /** The item can be watched back after it aired: marked catch-up, or a catch-up enabled program. */
    public boolean isCatchupCapable() {
        return catchup || (program != null && program.is_catchup_enabled);
    }

    /** A catch-up capable airing that has ended, so it plays back from the catch-up window. */
    public boolean isCatchupWindow() {
        return isCatchupCapable() && isLinear() && getEndTime() <= System.currentTimeMillis() / 1000L;
    }

    /** A program whose airing can be restarted from its beginning (its program's start-over flag). */
    public boolean isStartOverEnabled() {
        return program != null && program.is_startover_enabled;
    }

    /** A start-over enabled program that is on air now, so it can be restarted now. */
    public boolean isStartOverAvailable() {
        return isStartOverEnabled() && isLive();
    }

    /** An ended catch-up capable airing that can be played back now (the same as {@link #isCatchupWindow()}). */
    public boolean isCatchupAvailable() {
        return isCatchupWindow();
    }

    /** Nothing of the item can be played (see {@link #hasMedia()}): the details screen says so. */
    public boolean isUnavailable() {
        return !hasMedia();
    }

    /** The item names something to play: an airing, a recording or VOD with media, a channel, or shared assets. */
    public boolean hasMedia() {
        if (program != null || liteProgram != null || type == Type.CHANNEL) {
            return true;
        }
        if (recording != null && recording.media_id != null && !recording.media_id.isEmpty()) {
            return true;
        }
        if (vod != null && ((vod.media != null && !vod.media.isEmpty()) || (vod.media_id != null && !vod.media_id.isEmpty()))) {
            return true;
        }
        return !getChildren().isEmpty();
    }

    /** The item's artwork (a recording's series artwork, set with the series data). */
    public List<com.symerex.client.rest.data.ImageData> images;

    /** The networks that carry the item, the genres and the organisation, set with the series data. */
    public List<String> providerNetworks;
    public List<String> genreList;
    public String organisation;

    /** The offers that make the item watchable: a channel's or a program's own (ContentDataMapper sets them). */
    public List<com.symerex.client.rest.data.OfferInfo> offers;

    /** When the item becomes available (a series' start_of_availability; recordings with series data). */
    public long startOfAvailability;

    /** The metadata root id of the item's series, set with the series data. */
    public String metadataRootId;

    /** The id of the query (carousel) that brought this item, reported with its analytics. */
    public String queryId;

    /** The recording this item stands for on a recording screen (its own recording). */
    public Recording getSelectedRecording() {
        return recording;
    }

    /**
     * The assets a shared-reference search hit points at (its shared reference's airings, videos
     * and recordings, with their ref_type and times); empty when it has none.
     */
    public List<SharedRef.Asset> getHintedAssetRefs() {
        if (sharedRef == null || sharedRef.assets == null) {
            return Collections.emptyList();
        }
        return sharedRef.assets;
    }

    /** The same as {@link #getHintedAssetRefs()}, for the callers that name it as a call. */
    public List<SharedRef.Asset> hintedAssetRefs() {
        return getHintedAssetRefs();
    }

    /**
     * The item's recording has content to play: its status is completed, partial or discontinuity
     * (the finished states). Items without a recording, and scheduled or ongoing ones, are not.
     */
    public boolean isRecorded() {
        if (recording == null || recording.recording_status == null) {
            return false;
        }
        String status = recording.recording_status;
        return "completed".equals(status) || "partial".equals(status) || "discontinuity".equals(status);
    }

    /** A recording that the user has watched (its is_watched flag); other items are not watched. */
    public boolean isWatched() {
        return recording != null && recording.is_watched;
    }

    /** An ended airing that plays back from the catch-up window (the same as {@link #isCatchupWindow()}). */
    public boolean isReplay() {
        return isCatchupWindow();
    }

    /** The title of the item's network page: the network's name for a network item, else its network. */
    public String getNetworkTitle() {
        return networkData != null && networkData.name != null ? networkData.name : network;
    }

    /** A series title given to the item (e.g. an episode taking its series' title); null until set. */
    private String seriesTitle;

    /** The title of the item's series: the one given with setSeriesTitle, else the series name. */
    public String getSeriesTitle() {
        return seriesTitle != null ? seriesTitle : getSeriesName();
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    /** The id of the series the item belongs to; null for an item of no series. */
    public String getSeriesId() {
        return seriesId;
    }

    /** The id the favourites list knows the item by: favourites are channels, so its channel id. */
    public String getFavoriteId() {
        return getChannelId();
    }

    /** The lineups that carry the item (a video's own lineup list); null for other kinds. */
    public List<String> getLineups() {
        return vod != null ? vod.lineup : null;
    }

    /** The tag of the source the item was listed under (a details row copies its own onto its items); null when untagged. */
    public String sourceTag;

    /**
     * A recording of the item is being made now: its recording is "ongoing", or "scheduled" and
     * airing (start_time to end_time, both inclusive), as RecordingUtils.isOngoing tells.
     */
    public boolean isOngoing() {
        if (recording == null) {
            return false;
        }
        if ("ongoing".equalsIgnoreCase(recording.recording_status)) {
            return true;
        }
        long now = com.symerex.client.util.TimeUtils.getCurrentTime();
        return "scheduled".equalsIgnoreCase(recording.recording_status)
                && recording.start_time <= now && now <= recording.end_time;
    }

    /**
     * The item's recording has content to play: it is recorded ("completed", "discontinuity" or
     * "partial", as RecordingUtils.hasRecordedContent tells) or being made now (isOngoing()).
     */
    public boolean isRecordingAvailable() {
        if (recording == null) {
            return false;
        }
        String status = recording.recording_status;
        return "completed".equals(status) || "discontinuity".equals(status) || "partial".equals(status) || isOngoing();
    }

    /** The id of the item's program: its airing's, else the program its recording was made of; null for neither. */
    public String getProgramId() {
        if (program != null && program.id != null) {
            return program.id;
        }
        return recording != null ? recording.program_id : null;
    }

    /** The profile that the item was asked for (e.g. a recording's owner); a playback request hands its own on. */
    public String profileId;

    /** A program that the backend flags as a live event (a game, a show airing as it happens). */
    public boolean isLiveEvent() {
        return program != null && program.is_live;
    }

    /** A channel's live stream, with no program of its own. */
    public boolean isLinearChannel() {
        return isChannel();
    }

    /** Playback can seek: anything but a channel's live stream or a program on air now. */
    public boolean isSeekable() {
        return !isChannel() && !isLive();
    }

    /** The item's kind as a badge shows it: the name of its type (e.g. PROGRAM), else its refType. */
    public String getLabel() {
        return type != null ? type.name() : refType;
    }

    /** A program that can be played from the catch-up window (the same as {@link #isCatchupCapable()}). */
    public boolean isCatchupEligible() {
        return isCatchupCapable();
    }

    /** The shared assets of the item (the same list as {@link #getSharedRefAssets()}). */
    public List<ContentData> getSharedAssets() {
        return getSharedRefAssets();
    }

    /**
     * What a service tile opens: the service's name, its ref id, the ids of the offers that give
     * access to it and the tile's "screen_configuration" without its ".json" (empty for the
     * default screen).
     */
    public app.tiles.TileConfig getTileConfig() {
        List<String> offerIds = new ArrayList<>();
        if (offers != null) {
            for (com.symerex.client.rest.data.OfferInfo offer : offers) {
                if (offer != null && offer.offer_id != null) {
                    offerIds.add(offer.offer_id);
                }
            }
        }
        String screenConfiguration = tile != null ? tile.getExtendedProperty("screen_configuration") : null;
        screenConfiguration = screenConfiguration == null ? "" : screenConfiguration.replaceAll("\\.json$", "");
        String serviceName = name != null ? name : getTitle();
        return new app.tiles.TileConfig(serviceName, refId != null ? refId : id, offerIds.toArray(new String[0]), screenConfiguration);
    }

    /** The service a service tile opens, as {@link #getTileConfig()} gives it. */
    public app.tiles.TileConfig getServiceId() {
        return getTileConfig();
    }

    /** The service of a service tile ({@link #getTileConfig()}), as the unsubscribed-services filter reads it. */
    public app.tiles.TileConfig getServiceInfo() {
        return getTileConfig();
    }

    /** A guide program that is on air now (its channel plays it live). */
    public boolean isLiveProgram() {
        return isProgram() && isLive();
    }

    /** The item's genres: its program's, recording's or video's genre list, else the lite program's, else genreList. */
    public List<String> genres() {
        if (program != null) {
            return program.genre_list;
        }
        if (recording != null) {
            return recording.genre_list;
        }
        if (vod != null) {
            return vod.genre_list;
        }
        return liteProgram != null ? liteProgram.genreList : genreList;
    }

    /** The item's parental rating: its program's, recording's or video's, else the lite program's (null for others). */
    public String getContentRating() {
        if (program != null) {
            return program.child_protection_rating;
        }
        if (recording != null) {
            return recording.child_protection_rating;
        }
        if (vod != null) {
            return vod.child_protection_rating;
        }
        return liteProgram != null ? liteProgram.getChildProtectionRating() : null;
    }

    /** Whether both the rating and at least one genre are known (a lite guide entry may carry neither). */
    public boolean hasRatingAndGenre() {
        String rating = getContentRating();
        List<String> genres = genres();
        return rating != null && !rating.isEmpty() && genres != null && !genres.isEmpty();
    }

    /** The sub-navigation an action tile opens; null for any other item. */
    public app.tiles.ActionButtonTile getActionButton() {
        return type == Type.ACTION_BUTTON && tile != null && tile.action != null ? new app.tiles.ActionButtonTile(tile) : null;
    }

    /** The same as {@link #getActionButton()}: ui.presenters.ActionButtonBinder names the action card by it. */
    public app.tiles.ActionButtonTile getActionTile() {
        return getActionButton();
    }

    /** The same as {@link #getActionButton()}: the screens open it as a sub-navigation. */
    public app.tiles.ActionButtonTile getSubNavigation() {
        return getActionButton();
    }

    /** An offer item's purchase state (SharedDataMapper sets it); when set, it alone decides availability. */
    public com.symerex.client.vending.OfferStatus availabilityCheck;

    /** An offer item's purchase status ({@link #availabilityCheck}), as its action label reads it. */
    public app.offers.AvailabilityCheck getAvailability() {
        return availabilityCheck;
    }

    /** An offer item's SKU (the store's product id of the offer). */
    public String sku;

    /** The program a shared-ref item refers to: the ref_id of its program asset; null when it names none. */
    public String getRefProgram() {
        if (sharedRef == null || sharedRef.assets == null) {
            return null;
        }
        for (SharedRef.Asset asset : sharedRef.assets) {
            if (asset != null && "program".equalsIgnoreCase(asset.ref_type)) {
                return asset.ref_id;
            }
        }
        return null;
    }

    /** The channel a shared-ref item refers to: the channel of its first asset that names one; null when none does. */
    public String getRefChannel() {
        if (sharedRef == null || sharedRef.assets == null) {
            return null;
        }
        for (SharedRef.Asset asset : sharedRef.assets) {
            if (asset != null && asset.channel_id != null && !asset.channel_id.isEmpty()) {
                return asset.channel_id;
            }
        }
        return null;
    }

    /** Whether a recording can only be watched with one of its offers active (ContentAvailability). */
    public boolean offerRequired;

    /**
     * A program that plays as an asset (from the catch-up window, after it aired) rather than live
     * or from its channel.
     */
    public boolean isAssetProgram() {
        return isProgram() && isCatchupAvailable();
    }

    /** The kind of media as the search names it, e.g. "episode", "movie" or "clip" (its content type); null when unknown. */
    public String getMediaType() {
        return contentType != null ? contentType.name().toLowerCase(java.util.Locale.ROOT) : null;
    }

    /** The id of the row the item is listed in, so that a row's inline module shows only for its own items; null when unset. */
    public String rowId;


    /** The assets a shared-reference search hit points at ({@link #getHintedAssetRefs()}), under the badge code's name. */
    public List<SharedRef.Asset> getSharedRefSearchHitsAssets() {
        return getHintedAssetRefs();
    }

    /** The shared reference that groups this item ({@link #getSharedRefId()}). */
    public String getSharedId() {
        return getSharedRefId();
    }

    /** The guide's type of the airing or video ("episode", "clip"...), null when the item has neither. */
    public String getProgramType() {
        if (program != null) {
            return program.type;
        }
        return vod != null ? vod.type : null;
    }
    /** The item's content id (the {@link #contentId} field), as the recording details compare it. */
    public String getContentId() {
        return contentId;
    }

    /** The OTT provider the item comes from (its provider id), as the OTT rules take it; null for none. */
    public String getOttInfo() {
        return providerId;
    }

    /**
     * The episode the item is of, as a shared ref: its own shared ref, else the one its program names
     * (the episode its airings and videos share, under whose id their watch progress is kept); null
     * when it names none.
     */
    public SharedRef getEpisode() {
        if (sharedRef != null) {
            return sharedRef;
        }
        if (program == null || program.shared_ref_id == null) {
            return null;
        }
        SharedRef episode = new SharedRef();
        episode.id = program.shared_ref_id;
        episode.series_id = program.series_id;
        return episode;
    }

    /** The item's program may not be recorded (its recording flag is off); false when it has no program. */
    public boolean getRecordingDisabled() {
        return program != null && !program.is_recording_enabled;
    }

    /** The language of the item's audio (e.g. "eng"), from its program; null when unknown. */
    public String language;

    /** The media the item plays (a video's first media: its class, id and aspect ratio); null when it names none. */
    public com.symerex.client.rest.data.MediaData mediaInfo;

    /** The item names the media it plays ({@link #mediaInfo}). */
    public boolean hasMediaInfo() {
        return mediaInfo != null;
    }


    /** The position (ms) playback of this item last reached, that its recents entry records. */
    public long lastPosition;

    /** The id of the series this content refers to (its seriesId), as the recording actions dialog reads it. */
    public String getSeriesRefId() {
        return getSeriesId();
    }

    /** The kind of that series reference: "series" when the content names a series, else null. */
    public String getSeriesRefType() {
        return getSeriesId() != null ? "series" : null;
    }

    /** The item's kind for media checks ({@code media.MediaTypes}): its {@link #type}. */
    public Type getKind() {
        return type;
    }

    /** The item is referenced by a shared reference (it names a shared ref id). */
    public boolean isReferenced() {
        return getSharedRefId() != null;
    }

    /** The item carries its fetched details (program, video, series or recording data); MovieContent/EpisodeContent load it otherwise. */
    public boolean isLoaded() {
        return program != null || vod != null || series != null || recording != null;
    }

    /** The content this item links to: its first shared-ref asset, else the item itself (MovieContent/EpisodeContent loadedContent). */
    public ContentData linkedContent() {
        return sharedRefs != null && !sharedRefs.isEmpty() ? sharedRefs.get(0) : this;
    }

    /** The same as {@link #linkedContent()}, as core.models' Movie/EpisodeInfoModel (the other version of MovieContent/EpisodeContent) read it. */
    public ContentData parent() {
        return linkedContent();
    }

    /**
     * Whether the item can play now (MediaPlaybackHelper.isPlayable, by the strict filters): a card's click
     * (app.ui2.ContentClickListener) plays it then, and opens its details otherwise.
     */
    public boolean isPlayable() {
        return com.symerex.client.connect.core.media.MediaPlaybackHelper.INSTANCE.isPlayable(this);
    }

    /** The key the item is known by: its content id, else its id (MovieRecordingDetailsFragment.bindRecordingData keeps it). */
    public String contentKey() {
        return contentId != null ? contentId : id;
    }

    /** The metadata record the item came with, where its source gives one (movie cards size by it: ContentCardPresenter); null otherwise. */
    public Object metadata;

    /** What a headed row of the details rows screen shows with the item (BaseRowsFragment): the item itself. */
    public Object getRowContent() {
        return this;
    }

    /** The asset a recording of the item is made of (RecordingActions.recordSeries): its program id, for a shared reference its id. */
    public String getAssetId() {
        return type == Type.SHARED_REF ? getSharedRefId() : getProgramId();
    }

    /**
     * The item shows the NEW badge (the rule of badge.BadgeInfoProvider.applyNewFlag): a program or
     * recording whose program is no repeat, or an item with an airing that is no repeat; never a
     * movie. The mobile guide filter's content cards (app.epg.filter.ContentCardBinder) read it.
     */
    public boolean hasBadge() {
        if (contentType == ContentType.MOVIE) {
            return false;
        }
        if (type == Type.PROGRAM || type == Type.INDIVIDUAL_RECORDING) {
            return program != null && !program.is_repeat;
        }
        List<ContentData> airings = getAirings();
        if (airings != null) {
            for (ContentData airing : airings) {
                if (airing.program != null && !airing.program.is_repeat) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What lists of items sort by, earliest first: the start of the airing or recording
     * ({@link #getStartTime()}). app.series.SortComparator kind 0 (recents' recordings, merged
     * search rows) calls it so, app.launcher.RankComparator kind 1 as {@link #getSortKey()}.
     */
    public long sortKey() {
        return getStartTime();
    }

    /** {@link #sortKey()} under its getter name. */
    public long getSortKey() {
        return sortKey();
    }

    /**
     * The status of the item's recording as the backend names it (recording_status, e.g.
     * "ongoing", "completed"); "" for an item with none. app.playback4.PlaybackHandler's mobile arm
     * shows it as the session's status text.
     */
    public String getStatus() {
        return recording != null && recording.recording_status != null ? recording.recording_status : "";
    }

    /**
     * The item gives way to the program on air where something recordable is wanted: a channel
     * item (a recording or VOD item stands for itself). The record key on the TV player
     * (app.screens.PlaybackBaseFragment.showPlaybackOverlay) records the session's program then.
     */
    public boolean isSuppressed() {
        return isChannel();
    }
}
