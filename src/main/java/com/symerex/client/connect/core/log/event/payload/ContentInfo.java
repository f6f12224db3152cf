/*
 * Collects facts about one piece of content (a live program, channel, VOD or OTT item, recording
 * or series recording) into string fields that Gson writes under their snake_case names as a log
 * event payload. Each update overload reads one kind of source object, looks up channels through
 * the app's channel provider, asks RecordingUtils about recorded and scheduled items, and stores
 * the results as display strings, with "NA" or "" meaning unknown. Most overloads start from
 * resetContentInfo, directly or through updateContentData. The OTT updaters and the recording
 * patch overload only overwrite the fields they touch, so they rely on an earlier reset or update.
 * The object is mutable and reused, and equals/hashCode compare the logged fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import app.di2.AppComponent;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.BaseEvent;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Event payload whose public fields are the logged content attributes; it keeps no references to
 * source objects, only strings copied or derived from them.
 */
public class ContentInfo extends BaseEvent {

    /**
     * Labels for where a content tile came from; getValue gives the string stored in
     * ContentOrderingSource, and ORGANIC is used whenever no column label is supplied.
     */
    public enum Source {

        MARKETING_TILE("Marketing Tile"),
        RECOMMENDATION_TILE("Recommendation Tile"),
        RELATED_CONTENT("Related Content"),
        ORGANIC("Organic");

        private final String mValue;

        Source(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Display labels for the screen or path that led to content; each constant stores its label in
     * mValue, which getValue returns unchanged.
     */
    public enum ReferrerCategoryType {

        SEARCH("Search"),
        DEVICE_SEARCH("Device Search"),
        FEATURE_PAGE("Feature Page"),
        BROWSE_MOVIES("Browse (Movies)"),
        BROWSE_SHOWS("Browse (Shows)"),
        NETWORK("Network"),
        LIVE_EPG("Live EPG"),
        CATCHUP_EPG("Catchup EPG"),
        RECORDINGS("Recordings"),
        RELATED_CONTENT("Related Content"),
        SUB_NAV_CHILD_PAGE("Sub-Navigation Child Page"),
        IN_APP("In app"),
        DEEPLINK_REMOTE_CONTROL("Deep Link/Remote Control"),
        DEEPLINK_ANDROID_TV_DEVICE_SEARCH("Deep Link/Android TV Device Search"),
        DEEPLINK_CLOUD_TO_CLOUD("Deep Link/Cloud to Cloud"),
        PCD_PAGE("PCD Screen");

        final String mValue;

        ReferrerCategoryType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    @SerializedName("content_name")
    public String ContentName;
    @SerializedName("display_name")
    public String ProviderDisplayName;
    @SerializedName("content_type")
    public String ContentType;
    @SerializedName("series_name")
    public String SeriesName;
    @SerializedName("series_id")
    public String SeriesID;
    /**
     * Fields without SerializedName, like this deprecated one, are written by Gson under the Java
     * field name; no update method here sets them and resetContentInfo leaves them alone.
     */
    @Deprecated
    public String ReferrerCategory;
    /**
     * Stored as a string: "0" for live items, the item's or series' duration for VOD, recording
     * end minus start for recordings, "NA" for series recordings and "" after a reset.
     */
    @SerializedName("content_duration")
    public String ContentDuration;
    @Deprecated
    public String ReferrerModulePosition;
    @Deprecated
    public String ReferrerModuleID;
    @SerializedName("channel_id")
    public String ChannelId;
    @SerializedName("external_provider_id")
    public String ExternalProviderId;
    @SerializedName("asset_type")
    public String AssetType;
    @SerializedName("asset_id")
    public String AssetID;
    @SerializedName("recording_id")
    public String RecordingID;
    @SerializedName("episode_series_id")
    public String EpisodeSeriesID;
    @SerializedName("episode_series_name")
    public String EpisodeSeriesName;
    @SerializedName("content_network")
    public String ContentNetwork;
    @SerializedName("content_provider_id")
    public String ContentProviderID;
    @SerializedName("content_id")
    public String ContentId;
    @SerializedName("genre")
    public String GenreLAV;
    @SerializedName("channel_name")
    public String LiveChannelName;
    /**
     * Holds either a Source label or the column label passed to update(ContentData, String), such
     * as "Recording Tile".
     */
    @SerializedName("content_sort_source")
    public String ContentOrderingSource;
    @SerializedName("media_id")
    public String MediaID;
    @SerializedName("program_id")
    public String ProgramID;
    @SerializedName("recording_type")
    public String RecordingType;
    @SerializedName("recording_options_episodes")
    public String RecordingOptionEpisodes;
    @SerializedName("recording_options_channels")
    public String RecordingOptionChannels;
    @SerializedName("recording_options_extra_time")
    public String RecordingOptionExtraTime;
    /**
     * Recording paths set this to "yes" or "no"; it stays "" from the reset when no check assigned
     * it.
     */
    @SerializedName("series_recording")   // SeriesRecording -> for known series recordings
    public String IsSeriesRecording;
    @SerializedName("scheduled_recording")
    public String IsScheduledRecording;
    @SerializedName("shared_ref_id")    // shared_ref_id, metadata_root_id or mobi:<id>
    public String SharedRefID;
    @SerializedName("lineup")    // first lineup only
    public String LineUp;

    /**
     * Starts from the reset defaults so the reset fields are never null; the fields
     * resetContentInfo skips (display name, external provider id, lineup and the deprecated
     * referrer fields) start as null.
     */
    public ContentInfo() {
        resetContentInfo();
    }

    /**
     * Sends a selected tile to the matching updater. VOD tiles go through the VOD overload with no
     * series. Recommendation, marketing and recently-recorded tiles keep a column label as
     * ordering source, and anything else is logged as organic. The three labelled branches write
     * to the contentInfo held by AppLogger's singleton, not to this object, so they change this
     * instance only when it is that one.
     */
    public void fillTileSelectedContentInfo(ContentData data) {
        if (data.isVod()) {
            update(data.vod, (SeriesData) null);
        } else if (data.sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
            AppLogger.getInstance().contentInfo.update(data, ContentInfo.Source.RECOMMENDATION_TILE.getValue());
        } else if (data.sourceType == ContentDataSource.Type.MARKETING) {
            // This literal equals Source.MARKETING_TILE's value; "Recording Tile" below has no
            // Source constant.
            AppLogger.getInstance().contentInfo.update(data, "Marketing Tile");
        } else if (data.sourceType == ContentDataSource.Type.RECENTLY_RECORDED) {
            AppLogger.getInstance().contentInfo.update(data, "Recording Tile");
        } else {
            updateContentData(data);
        }
    }

    /**
     * Fills fields for a series details screen, replacing ProgramID with a fixed marker. When the
     * series has a scheduled recording (asked with a null channel), RecordingID and ContentNetwork
     * become comma-joined lists over its series recordings, and IsSeriesRecording keeps what
     * updateContentData set. Otherwise IsSeriesRecording is forced to "no".
     */
    public void updateSeriesData(ContentData data) {

        updateContentData(data);
        ProgramID = "NA - Series Details";
        if (RecordingUtils.hasScheduledRecordingOnChannel(data.seriesId, null)) {
            List<SeriesRecording> series = RecordingUtils.getSeriesRecordings(data.seriesId);
            // If no series recordings come back, RecordingID and ContentNetwork keep the values
            // updateContentData gave them.
            if (StringUtils.hasItems(series)) {
                RecordingID = getSeriesRecordingIds(series);
                ContentNetwork = getProviderNetworks(series);
            }
        } else {
            IsSeriesRecording = "no";
        }
    }

    /**
     * Null clears every reset field to its default. Otherwise it delegates with an empty column
     * label, which update(ContentData, String) turns into the ORGANIC ordering source.
     */
    public void updateContentData(ContentData data) {
        if (data == null) {
            resetContentInfo();
        } else {
            update(data, "");
        }
    }

    /**
     * Collects each recording id in list order, duplicates included; ids 11 and 12 give "11,12".
     */
    private String getSeriesRecordingIds(List<SeriesRecording> series) {
        List<String> ids = new ArrayList<>();
        for (SeriesRecording s : series) {
            ids.add(s.id);
        }
        return StringUtils.join(",", ids);
    }

    /**
     * Looks up each recording's channel and keeps its network, skipping unknown channels.
     * Duplicates stay, so two recordings on one network list it twice. When no channel is found
     * the result is "NA".
     */
    private String getProviderNetworks(List<SeriesRecording> series) {
        List<String> networks = new ArrayList<>();
        for (SeriesRecording s : series) {
            final Channel channel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(s.channel_id);
            if (channel != null) {
                networks.add(channel.network);
            }
        }
        return StringUtils.hasItems(networks) ? StringUtils.join(",", networks) : "NA";
    }

    /**
     * Writes fields for a live program shown through an OTT app, with no reset first, so fields
     * not assigned here keep values from earlier updates. ContentId and ProgramID both take the
     * program id. The provider id comes from the program's channel ("NA" if the channel is
     * unknown) and then keys the display name and external provider id lookups.
     */
    public void updateOttProgramData(ProgramData program, String referrer) {
        final Channel programChannel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(program.channel_id);
        ContentName = program.name;
        ContentId = ProgramID = program.id;
        ChannelId = program.channel_id;
        // The Movie or Show label is chosen by ClientUtils.containsIgnoreCase with "movies" and
        // the program category.
        ContentType = ClientUtils.containsIgnoreCase("movies", program.category) ? "Live - OTT (Movie)" : "Live - OTT (Show)";
        ContentDuration = "0";
        // Joins the program's provider networks as given; no "NA" default applies on this path.
        ContentNetwork = StringUtils.join(",", program.provider_networks);
        ContentProviderID = programChannel != null ? programChannel.providerId : "NA";
        OttAppProvider ottProvider = AppManager.dependencies.getOttAppProvider();
        ProviderDisplayName = ottProvider.getDisplayName(ContentProviderID);
        // Passes null when the channel is unknown, leaving the list check to getFirstLineUp.
        LineUp = getFirstLineUp(programChannel != null ? programChannel.lineups : null);
        ExternalProviderId = ottProvider.getExternalProviderId(ContentProviderID);
        SharedRefID = getSharedRefID(program);
    }

    /**
     * Takes the first non-empty of shared_ref_id and metadata_root_id, else prefixes the program
     * id with "mobi:"; with both empty, id "p7" gives "mobi:p7".
     */
    private String getSharedRefID(ProgramData program) {
        if (StringUtils.isNotEmpty(program.shared_ref_id)) {
            return program.shared_ref_id;
        }
        if (StringUtils.isNotEmpty(program.metadata_root_id)) {
            return program.metadata_root_id;
        }
        return "mobi:" + program.id;
    }

    /**
     * Same fallback order as the ProgramData version, applied to a VOD item's fields.
     */
    private String getSharedRefID(VideoOnDemandData data) {
        if (StringUtils.isNotEmpty(data.shared_ref_id)) {
            return data.shared_ref_id;
        }
        if (StringUtils.isNotEmpty(data.metadata_root_id)) {
            return data.metadata_root_id;
        }
        return "mobi:" + data.id;
    }

    /**
     * Keeps only the first entry; an empty list gives "" rather than "NA".
     */
    private String getFirstLineUp(List<String> lineup) {
        return StringUtils.hasItems(lineup) ? lineup.get(0) : "";
    }

    /**
     * Overwrites OTT VOD fields with no reset. The network comes from the caller rather than the
     * VOD item and falls back to "NA" when empty. Duration is the item's long value as a decimal
     * string, so 5400 becomes "5400".
     */
    public void updateOttVODData(VideoOnDemandData otVODData,
                                 String provider_network,
                                 String referrer) {

        ContentName = otVODData.name;
        ContentId = otVODData.id;
        ContentType = ClientUtils.containsIgnoreCase("movies", otVODData.category) ? "VOD - OTT (Movie)" : "VOD - OTT (Show)";
        ContentDuration = Long.toString(otVODData.duration);
        ContentNetwork = StringUtils.isNotEmpty(provider_network) ? provider_network : "NA";
        ContentProviderID = otVODData.provider_id;
        OttAppProvider ottProvider = AppManager.dependencies.getOttAppProvider();
        ProviderDisplayName = ottProvider.getDisplayName(ContentProviderID);
        LineUp = getFirstLineUp(otVODData.lineup);
        ExternalProviderId = ottProvider.getExternalProviderId(ContentProviderID);
        SharedRefID = getSharedRefID(otVODData);
    }

    /**
     * Overwrites OTT series fields with no reset. SeriesID and ContentId both take the series id,
     * ContentType is always the OTT show label, and the provider id comes from the caller.
     * SharedRefID is metadata_root_id as is, with no "mobi:" fallback, and LineUp is the fixed
     * value assigned below.
     */
    public void updateOttSeriesData(SeriesData seriesData, String provider_id, String referrer ) {

        ContentName = seriesData.name;
        SeriesID = ContentId = seriesData.id;
        ContentType = "VOD - OTT (Show)";
        ContentNetwork = seriesData.network;
        ContentProviderID = provider_id;
        OttAppProvider ottProvider = AppManager.dependencies.getOttAppProvider();
        ProviderDisplayName = ottProvider.getDisplayName(ContentProviderID);
        LineUp = "bte2";
        ExternalProviderId = ottProvider.getExternalProviderId(ContentProviderID);
        SharedRefID = seriesData.metadata_root_id;
    }

    /**
     * Maps the recording to ContentData and runs the full reset-and-fill path, then overrides
     * recording fields. RecordingID changes only when the recording has an id. IsSeriesRecording
     * is recomputed from the recording's series and channel, replacing what the mapped path set.
     * The ordering source ends up ORGANIC because updateContentData passes an empty column label.
     */
    public void update(Recording recording, String recordingType) {
        updateContentData(ContentDataMapper.fromRecording(recording, null, false));
        // Forced after the mapped path, replacing whatever asset type that path chose.
        AssetType = "channel";
        if (StringUtils.isNotEmpty(recording.id)) {
            RecordingID = recording.id;
        }
        RecordingOptionExtraTime = recording.post_roll_duration;
        // An empty shared_ref_id falls back to "mobi:" plus the program id, so program 42 gives
        // "mobi:42"; metadata_root_id is not consulted here.
        SharedRefID = StringUtils.isEmpty(recording.shared_ref_id) ? "mobi:" + recording.program_id : recording.shared_ref_id;
        IsSeriesRecording = RecordingUtils.hasScheduledRecordingOnChannel(recording.series_id, recording.channel_id)
                ? "yes" : "no";
        // An empty type leaves RecordingType at the "NA" the reset gave it, since the mapped path
        // never sets it.
        if (StringUtils.isNotEmpty(recordingType)) {
            RecordingType = recordingType;
        }
    }

    /**
     * A null series recording leaves every field untouched. Otherwise the mapped ContentData is
     * reset and filled, then series-recording values override it. Duration becomes "NA", and the
     * episode option reads "All" or "New Only" from allow_repeat_recording. The activeFoxtrotId
     * string sets RecordingOptionChannels and, through the private update, the channel names and
     * networks.
     */
    public void update(SeriesRecording seriesData, String recordingId, String activeFoxtrotId) {
        if (seriesData == null) {
            return;
        }
        ContentData contentData;
        contentData = ContentDataMapper.fromSeriesRecording(seriesData);
        updateContentData(contentData);
        IsSeriesRecording = "yes";
        ContentDuration = "NA";
        if (StringUtils.isNotEmpty(recordingId)) {
            RecordingID = recordingId;
        }
        if (StringUtils.isNotEmpty(activeFoxtrotId)) {
            RecordingOptionChannels = activeFoxtrotId;
        }
        // If no channel is found for any id, the private update changes nothing.
        update(activeFoxtrotId);
        RecordingOptionExtraTime = seriesData.post_roll_duration;
        RecordingOptionEpisodes = seriesData.allow_repeat_recording ? "All" : "New Only";
    }

    /**
     * Resolves each split id to a channel, skipping unknown ones. Channel names keep id order and
     * may repeat. Networks go through a HashSet, so duplicates collapse and their joined order
     * follows the set's iteration rather than the ids. Each field is overwritten only when at
     * least one channel matched.
     */
    private void update(String foxtrotIds) {
        List<String> ids = StringUtils.split(foxtrotIds);
        List<String> channelNames = new ArrayList<>();
        Set<String> networkNames = new HashSet<>();
        for (String id : ids) {
            Channel channel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(id);
            if (channel != null) {
                channelNames.add(channel.name);
                networkNames.add(channel.network);
            }
        }

        if (StringUtils.hasItems(channelNames))
            LiveChannelName = StringUtils.join(",", channelNames);
        if (StringUtils.hasItems(networkNames))
            ContentNetwork = StringUtils.join(",", new ArrayList<>(networkNames));
    }

    /**
     * Passes "NA" as contentId, which is non-empty, so SharedRefID becomes "NA". The empty extra
     * time and null channel id leave those fields alone.
     */
    public void update(String recordingId, boolean isSeriesRecording, String contentType) {
        update(recordingId, isSeriesRecording,
                contentType, "NA", "", null);
    }

    /**
     * Patches recording details onto the current values with no reset. Each string argument
     * overwrites its field only when non-empty, while IsSeriesRecording is always rewritten from
     * the flag. contentType lands in RecordingType, not ContentType. A channel id that resolves
     * sets the channel name and media id; one that does not changes nothing.
     */
    public void update(String recordingId, boolean isSeriesRecording, String contentType,
                             String contentId, String extraTime, String channelId) {
        if (StringUtils.isNotEmpty(recordingId)) {
            RecordingID = recordingId;
        }
        IsSeriesRecording = isSeriesRecording ? "yes" : "no";
        if (StringUtils.isNotEmpty(contentType)) {
            RecordingType = contentType;
        }
        if (StringUtils.isNotEmpty(contentId)) {
            SharedRefID = contentId;
        }
        if (StringUtils.isNotEmpty(extraTime)) {
            RecordingOptionExtraTime = extraTime;
        }
        if (StringUtils.isNotEmpty(channelId)) {
            Channel channel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(channelId);
            if (channel != null) {
                LiveChannelName = channel.name;
                MediaID = channel.mediaId;
            }
        }
    }

    /**
     * Resets, then fills live-TV fields from the program and afterwards from the channel. When
     * both are given, the channel's name, media id and network replace the values derived from the
     * program. With only a channel, the channel supplies name, id and type and the item is
     * labelled TBA. Duration is always "0" and the ordering source always ORGANIC.
     */
    public void update(Channel channel, ProgramData program) {
        resetContentInfo();

        if (program != null) {
            Channel programChannel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(program.channel_id);

            ContentName = program.name;
            ChannelId = program.channel_id;
            AssetType = program.type;
            LiveChannelName = programChannel != null ? programChannel.name : "NA";
            ProgramID = program.id;
            // Such ids are labelled TBA whatever the category; otherwise String.contains, which is
            // case-sensitive, checks the category for "movies".
            if (ProgramID.startsWith("_tba_")) {
                ContentType = "Live (TBA)"; // placeholder program id
            } else {
                ContentType = program.category.contains("movies") ? "Live (Movie)" : "Live (Show)";
            }

            // An empty series name or id is stored as "NA", and the episode fields copy the series
            // fields.
            SeriesName = StringUtils.isNotEmpty(program.series_name)
                    ? (SeriesName = program.series_name)
                    : "NA";

            EpisodeSeriesName = SeriesName;
            SeriesID = StringUtils.isNotEmpty(program.series_id)
                    ? (SeriesID = program.series_id)
                    : "NA";

            EpisodeSeriesID = SeriesID;
            ContentNetwork = StringUtils.join(",", program.provider_networks);
            GenreLAV = StringUtils.join(",", program.genre_list);
            GenreLAV = StringUtils.isNotEmpty(GenreLAV) ? GenreLAV : "NA";
            SharedRefID = getSharedRefID(program);
            // IsSeriesRecording is checked only for recorded programs that belong to a series;
            // otherwise it stays "" from the reset.
            if (StringUtils.isNotEmpty(program.series_id) &&
                    RecordingUtils.isProgramRecorded(program)) {
                IsSeriesRecording = RecordingUtils.hasScheduledRecordingOnChannel(
                        program.series_id, program.channel_id) ? "yes" : "no";
            }
        }
        if (channel != null) {
            AssetID = channel.id;
            if (program == null) {
                ContentName = channel.name;
                ChannelId = channel.id;
                ContentType = "Live (TBA)";   // Channel only, no program
                AssetType = channel.type;
            }
            LiveChannelName = channel.name;
            MediaID = channel.mediaId;
            ContentNetwork = channel.network;
        }
        ContentDuration = "0";
        ContentOrderingSource = Source.ORGANIC.getValue();
    }

    /**
     * Resets, then fills VOD fields, with ProgramID and AssetID both taking the VOD id. A series
     * argument then overrides SeriesID, SeriesName and duration (its latest_duration) but not the
     * episode fields. EpisodeSeriesID therefore keeps the VOD's own series id while SeriesID
     * follows the series object.
     */
    public void update(VideoOnDemandData vodData, SeriesData series) {
        resetContentInfo();

        if (vodData != null) {

            ContentName = vodData.name;
            ProgramID = AssetID = vodData.id;
            AssetType = vodData.type;
            MediaID = vodData.media_id;
            GenreLAV = StringUtils.join(",", vodData.genre_list);
            // An empty genre join is stored as "NA".
            GenreLAV = StringUtils.isNotEmpty(GenreLAV) ? GenreLAV : "NA";
            ContentNetwork = vodData.network;
            ContentProviderID = vodData.provider_id;
            ContentDuration = Long.toString(vodData.duration);
            ContentType = "VOD";
            EpisodeSeriesID = SeriesID = StringUtils.isNotEmpty(vodData.series_id) ? vodData.series_id : "NA";
            EpisodeSeriesName = SeriesName = StringUtils.isNotEmpty(vodData.series_name) ? vodData.series_name : "NA";
            SharedRefID = getSharedRefID(vodData);
        }

        if (series != null) {
            SeriesID = StringUtils.isNotEmpty(series.id) ? series.id : "NA";
            SeriesName = StringUtils.isNotEmpty(series.name) ? series.name : "NA";
            ContentDuration = Long.toString(series.latest_duration);
        }
        ContentOrderingSource = Source.ORGANIC.getValue();
    }

    /**
     * Resets, then stores the column label, or ORGANIC when it is empty, as ordering source. It
     * takes exactly one branch by content kind: shared reference, recording, series recording,
     * channel or program, series, VOD, and finally a fallback from the generic ContentData fields.
     * ContentType starts as a live label from the MOVIE flag, and branches may refine it.
     */
    public void update(ContentData contentData, String columnType) {
        resetContentInfo();
        ContentOrderingSource = StringUtils.isNotEmpty(columnType) ? columnType : Source.ORGANIC.getValue();

        GenreLAV = "NA";
        if (contentData != null) {
            AssetID = contentData.id;
            ChannelId = contentData.getChannelId();
            AssetType = contentData.refType;
            ContentName = contentData.name;
            boolean isMovie = contentData.contentType == ContentData.ContentType.MOVIE;
            ContentType = isMovie ? "Live (Movie)" : "Live (Show)";
            // Shared-reference content gets ContentType "NA". Its fields come from the attached
            // SharedRefBaseObject when present and otherwise keep the reset defaults.
            if (AssetType.equals("shared_ref")) {
                ContentType = "NA";
                SharedRefBaseObject SRB = contentData.sharedRef;
                if (SRB != null) {
                    ContentNetwork = StringUtils.isNotEmpty(SRB.network) ? SRB.network : "NA";
                    GenreLAV = StringUtils.join(",", SRB.genre_list);
                    EpisodeSeriesID = SeriesID = StringUtils.isNotEmpty(SRB.series_id)
                            ? SRB.series_id : "NA";
                    EpisodeSeriesName = SeriesName = StringUtils.isNotEmpty(SRB.series_name)
                            ? SRB.series_name : "NA";
                    // Falls back to metadata_root_id and then "NA"; there is no "mobi:" form on
                    // this path.
                    SharedRefID = StringUtils.isNotEmpty(SRB.id)
                            ? SRB.id
                            : (StringUtils.isNotEmpty(SRB.metadata_root_id) ? SRB.metadata_root_id : "NA");
                    // The series-recording check runs only for a series item that already has a
                    // shared recording for its id, and it asks with a null channel.
                    if (StringUtils.isNotEmpty(SRB.series_id) && RecordingUtils.getFirstSharedRecording(SRB.id) != null) {
                        IsSeriesRecording = RecordingUtils.hasScheduledRecordingOnChannel(
                                SRB.series_id, null)
                                ? "yes" : "no";
                    }
                }
            } else {
                // Recording branch. Duration is end minus start time, so start 1000 and end 4600
                // give "3600". AssetID switches to the recording's channel id and AssetType to
                // "program".
                Recording rec = contentData.recording;
                if (rec != null) {
                    ContentDuration = Long.toString(rec.recording_end_time - rec.recording_start_time);
                    RecordingID = rec.id;
                    GenreLAV = StringUtils.join(",", rec.genre_list);
                    SeriesName = EpisodeSeriesName = StringUtils.isNotEmpty(rec.series_name)
                            ? rec.series_name : "NA";
                    EpisodeSeriesID = SeriesID = StringUtils.isNotEmpty(rec.series_id) ? rec.series_id : "NA";
                    // Only content flagged as a recording gets the recording label; other content
                    // carrying a recording object keeps the live label.
                    if (contentData.isRecording()) {
                        ContentType = isMovie ? "Live - Recording (Movie)" : "Live - Recording (Show)";
                    }
                    RecordingOptionExtraTime = rec.post_roll_duration;
                    AssetID = rec.channel_id;
                    AssetType = "program";
                    // Episodes and movies point at the recorded program; other content types get
                    // the same series-details marker that updateSeriesData uses.
                    ProgramID = (contentData.contentType == ContentData.ContentType.EPISODE
                            || contentData.contentType == ContentData.ContentType.MOVIE)
                            ? rec.program_id : "NA - Series Details";
                    IsSeriesRecording = StringUtils.isNotEmpty(rec.series_id)
                            && RecordingUtils.hasScheduledRecordingOnChannel(rec.series_id, null)
                            ? "yes"
                            : "no";
                    // A known channel overrides media id, name and network, with a null network
                    // stored as "NA"; an unknown channel leaves them at their defaults.
                    Channel channel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(rec.channel_id);
                    if (channel != null) {
                        MediaID = channel.mediaId;
                        LiveChannelName = channel.name;
                        ContentNetwork = (channel.network != null) ? channel.network : "NA";
                    }
                    SharedRefID = StringUtils.isEmpty(rec.shared_ref_id) ? "mobi:" + rec.program_id : rec.shared_ref_id;
                } else {
                    // Series-recording branch. It marks the item as a series recording and takes
                    // recording id, extra time and channel from it. The episode series fields keep
                    // their "NA" defaults.
                    SeriesRecording series = contentData.seriesRecording;
                    if (series != null) {
                        SeriesName = StringUtils.isNotEmpty(series.name) ? series.name : "NA";
                        SeriesID = StringUtils.isNotEmpty(series.series_id) ? series.series_id : "NA";
                        RecordingOptionExtraTime = series.post_roll_duration;
                        RecordingID = series.id;
                        AssetID = series.channel_id;
                        AssetType = "program";
                        IsSeriesRecording = "yes";
                        Channel channel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(series.channel_id);
                        if (channel != null) {
                            MediaID = channel.mediaId;
                            LiveChannelName = channel.name;
                            ContentNetwork = (channel.network != null) ? channel.network : "NA";
                        }
                    } else {
                        if (contentData.type == ContentData.Type.CHANNEL || contentData.type == ContentData.Type.PROGRAM) {
                            LiveChannelName = "NA"; // default value
                            if (contentData.type == ContentData.Type.CHANNEL) {
                                LiveChannelName = contentData.name;
                                // Channel content resolves its channel through ContentChannels
                                // from the ContentData itself, not through the channel provider.
                                Channel channel = com.symerex.client.connect.core.epg.ContentChannels.getChannel(contentData);
                                if (channel != null) {
                                    MediaID = channel.mediaId;
                                    ContentNetwork = channel.network;
                                }
                            } else { // PROGRAM
                                ProgramData program = contentData.program;
                                // ProgramID takes the ContentData id even when no ProgramData is
                                // attached.
                                ProgramID = contentData.id;
                                if (program != null) {
                                    SharedRefID = getSharedRefID(program);
                                    GenreLAV = StringUtils.join(",", contentData.program.genre_list);
                                    ContentNetwork = StringUtils.join(",", contentData.program.provider_networks);
                                    Channel channel = ((AppComponent) AppManager.app.component).getChannelProvider().getChannel(contentData.program.channel_id);
                                    if (channel != null) {
                                        MediaID = channel.mediaId;
                                        LiveChannelName = channel.name;
                                    }
                                    // Only recorded episodes get a series-recording check, using
                                    // the ContentData's series id and the program's channel.
                                    if (contentData.contentType == ContentData.ContentType.EPISODE
                                            && RecordingUtils.isProgramRecorded(contentData.program)) {
                                        IsSeriesRecording = RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, contentData.program.channel_id)
                                                ? "yes"
                                                : "no";
                                    }
                                }
                            }
                            // After either branch above, series id and name come from the
                            // ContentData, replacing earlier values, and duration is logged as
                            // zero.
                            EpisodeSeriesID = SeriesID = StringUtils.isNotEmpty(contentData.seriesId) ? contentData.seriesId : "NA";
                            EpisodeSeriesName = SeriesName = StringUtils.isNotEmpty(contentData.getSeriesName()) ? contentData.getSeriesName() : "NA";
                            ContentDuration = "0";
                        } else if (contentData.type == ContentData.Type.SERIES && contentData.series != null) {
                            SeriesName = StringUtils.isNotEmpty(contentData.series.name) ? contentData.series.name : "NA";
                            SeriesID = StringUtils.isNotEmpty(contentData.series.id) ? contentData.series.id : "NA";
                            ContentDuration = Long.toString(contentData.series.latest_duration);
                            GenreLAV = StringUtils.join(",", contentData.series.genre_list);
                            SharedRefID = "mobi:" + contentData.id;
                            ContentNetwork = contentData.series.network;
                            if (StringUtils.isNotEmpty(contentData.series.id)
                                    && RecordingUtils.hasScheduledRecordingOnChannel(contentData.series.id, null)) {
                                IsSeriesRecording = "yes";
                            }
                            ContentProviderID = StringUtils.isNotEmpty(contentData.series.provider_id)
                                    ? contentData.series.provider_id : "NA";
                        } else if (contentData.vod != null) {
                            // VOD branch. It matches update(VideoOnDemandData, SeriesData), but
                            // AssetID stays the ContentData id, ProgramID stays "NA", and the
                            // provider id gets an "NA" default.
                            ContentDuration = Long.toString(contentData.vod.duration);
                            MediaID = contentData.vod.media_id;
                            GenreLAV = StringUtils.join(",", contentData.vod.genre_list);
                            ContentNetwork = contentData.vod.network;
                            EpisodeSeriesID = SeriesID = StringUtils.isNotEmpty(contentData.vod.series_id) ? contentData.vod.series_id : "NA";
                            EpisodeSeriesName = SeriesName = StringUtils.isNotEmpty(contentData.vod.series_name) ? contentData.vod.series_name : "NA";
                            SharedRefID = getSharedRefID(contentData.vod);
                            ContentType = "VOD";
                            ContentProviderID = StringUtils.isNotEmpty(contentData.vod.provider_id)
                                    ? contentData.vod.provider_id : "NA";
                        } else {
                            // Absolute fallback attempt to get data populated
                            SeriesID = StringUtils.isNotEmpty(contentData.seriesId) ? contentData.seriesId : "NA";
                            // Fills only series, network and the series-recording flag; genre and
                            // the episode fields keep "NA" and duration keeps "".
                            SeriesName = StringUtils.isNotEmpty(contentData.getSeriesName()) ? contentData.getSeriesName() : "NA";
                            ContentNetwork = StringUtils.isNotEmpty(contentData.network) ? contentData.network : "NA";
                            if (StringUtils.isNotEmpty(contentData.seriesId)
                                    && RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, null)) {
                                IsSeriesRecording = "yes";
                            }
                        }
                    }
                }
            }
        }
        // Applies on every path, including null content, so an empty genre join is logged as "NA".
        GenreLAV = StringUtils.isNotEmpty(GenreLAV) ? GenreLAV : "NA";
    }

    /** Clears the content back to the logged defaults ("NA" or ""), e.g. after a screen view was logged. */
    public void reset() {
        resetContentInfo();
    }

    /**
     * Sets each reset field to its logged default: "NA" for most, "" for ChannelId,
     * ContentDuration and IsSeriesRecording, and "0" for the extra time. ProviderDisplayName,
     * ExternalProviderId, LineUp and the deprecated referrer fields are not touched, so values
     * from an OTT update survive a reset.
     */
    private void resetContentInfo() {
        ContentName = "NA";
        ChannelId = "";
        AssetID = "NA";
        LiveChannelName = "NA";
        ProgramID = "NA";
        MediaID = "NA";
        GenreLAV = "NA";
        ContentNetwork = "NA";
        ContentProviderID = "NA";
        ContentType = "NA";
        SeriesName = "NA";
        EpisodeSeriesName = "NA";
        SeriesID = "NA";
        EpisodeSeriesID = "NA";
        ContentDuration = "";
        ContentOrderingSource = "NA";
        AssetType = "NA";
        SharedRefID = "NA";
        //set for SeriesRecording
        IsSeriesRecording = "";
        RecordingID = "NA";
        RecordingType = "NA";
        RecordingOptionEpisodes = "NA";
        RecordingOptionChannels = "NA";
        RecordingOptionExtraTime = "0";
        IsScheduledRecording = "NA";
    }

    /**
     * Hashes the same 25 fields that equals compares, keeping the two consistent. Display name,
     * external provider id, lineup and the deprecated referrer fields are left out of both.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ContentName,
                ChannelId,
                AssetID,
                LiveChannelName,
                ProgramID,
                MediaID,
                GenreLAV,
                ContentNetwork,
                ContentProviderID,
                ContentType,
                SeriesName,
                EpisodeSeriesName,
                SeriesID,
                EpisodeSeriesID,
                ContentDuration,
                ContentOrderingSource,
                AssetType,
                IsSeriesRecording,
                RecordingID,
                RecordingType,
                RecordingOptionEpisodes,
                RecordingOptionChannels,
                RecordingOptionExtraTime,
                SharedRefID,
                IsScheduledRecording);
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ContentInfo. Fields are
     * compared null-safely with Objects.equals. BaseEvent state is not compared, since
     * super.equals is not called.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ContentInfo that = (ContentInfo) obj;

        return Objects.equals(ContentName, that.ContentName) &&
                Objects.equals(AssetID, that.AssetID) &&
                Objects.equals(ChannelId, that.ChannelId) &&
                Objects.equals(LiveChannelName, that.LiveChannelName) &&
                Objects.equals(ProgramID, that.ProgramID) &&
                Objects.equals(MediaID, that.MediaID) &&
                Objects.equals(GenreLAV, that.GenreLAV) &&
                Objects.equals(ContentNetwork, that.ContentNetwork) &&
                Objects.equals(ContentProviderID, that.ContentProviderID) &&
                Objects.equals(ContentType, that.ContentType) &&
                Objects.equals(SeriesName, that.SeriesName) &&
                Objects.equals(EpisodeSeriesName, that.EpisodeSeriesName) &&
                Objects.equals(SeriesID, that.SeriesID) &&
                Objects.equals(EpisodeSeriesID, that.EpisodeSeriesID) &&
                Objects.equals(ContentDuration, that.ContentDuration) &&
                Objects.equals(ContentOrderingSource, that.ContentOrderingSource) &&
                Objects.equals(AssetType, that.AssetType) &&
                Objects.equals(IsSeriesRecording, that.IsSeriesRecording) &&
                Objects.equals(RecordingID, that.RecordingID) &&
                Objects.equals(RecordingType, that.RecordingType) &&
                Objects.equals(RecordingOptionEpisodes, that.RecordingOptionEpisodes) &&
                Objects.equals(RecordingOptionChannels, that.RecordingOptionChannels) &&
                Objects.equals(RecordingOptionExtraTime, that.RecordingOptionExtraTime) &&
                Objects.equals(SharedRefID, that.SharedRefID) &&
                Objects.equals(IsScheduledRecording, that.IsScheduledRecording);
    }
}
