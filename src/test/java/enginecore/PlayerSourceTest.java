package enginecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.symerex.client.mediaengine.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which surface the media engine renders into for each kind of player source. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerSourceTest {

    @Test
    public void videoViewSourceRendersIntoTheVideoViewsSurfacePutInItsLayoutOnce() {
        Context context = RuntimeEnvironment.getApplication();
        VideoView videoView = new VideoView(context);
        PlayerSource source = new VideoViewSource(videoView);

        SurfaceView surface = source.getSurfaceView();
        assertSame(videoView.getSurfaceView(), surface);
        assertSame(videoView, ((android.view.View) surface.getParent()).getParent());
        source.getSurfaceView();
        assertEquals(1, videoView.getChildCount());
    }

    @Test
    public void aSurfaceViewIsItsOwnSurfaceAndOtherViewsHaveNone() {
        Context context = RuntimeEnvironment.getApplication();
        SurfaceView surfaceView = new SurfaceView(context);
        assertSame(surfaceView, new ViewPlayerSource(surfaceView).getSurfaceView());
        assertNull(new ViewPlayerSource(new FrameLayout(context)).getSurfaceView());
        assertNull(new ViewPlayerSource(null).getSurfaceView());
    }
}
