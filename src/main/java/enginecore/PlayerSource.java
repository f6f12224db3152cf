package enginecore;

import android.view.SurfaceView;
import android.view.View;

import com.symerex.client.mediaengine.VideoView;

/**
 * Where a player draws its video: a view that is, or holds, the surface the engine renders into.
 */
public class PlayerSource {
    /** The source's view; null when the player has nowhere to draw (audio only). */
    public final View view;

    public PlayerSource(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * The surface the engine renders into: the view itself when it is a SurfaceView, the surface
     * of a VideoView (put into its layout first), else null.
     */
    public SurfaceView getSurfaceView() {
        if (view instanceof VideoView) {
            VideoView videoView = (VideoView) view;
            videoView.prepare();
            return videoView.getSurfaceView();
        }
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        return null;
    }
}
