package enginecore;

import android.view.View;

/**
 * A source given as a plain view (a session's container); the player looks in it for the child
 * tagged "VideoView" to draw in.
 */
public class ViewPlayerSource extends PlayerSource {
    public ViewPlayerSource(View view) {
        super(view);
    }
}
