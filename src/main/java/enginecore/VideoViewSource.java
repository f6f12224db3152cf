package enginecore;

import com.symerex.client.mediaengine.VideoView;

/** A source that is a VideoView: the engine renders into its surface. */
public class VideoViewSource extends PlayerSource {
    public VideoViewSource(VideoView videoView) {
        super(videoView);
    }
}
