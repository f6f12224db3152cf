package playbackdata;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;

/**
 * What the phone player plays: the content it was asked to play, the program that content stands
 * for (the airing program of a channel), the next episode when there is one, and the media type.
 * unlockedContentId holds the id of content the user unlocked with the parental PIN for this
 * playback; it is empty while nothing is unlocked.
 */
public final class PlaybackData {
    public final ContentData content;
    public final ContentData programContent;
    public final ContentData nextEpisode;
    public final MediaConstants.MEDIA_TYPE mediaType;
    public String unlockedContentId = "";

    public PlaybackData(ContentData content, ContentData programContent, ContentData nextEpisode,
            MediaConstants.MEDIA_TYPE mediaType) {
        this.content = content;
        this.programContent = programContent;
        this.nextEpisode = nextEpisode;
        this.mediaType = mediaType;
    }
}
