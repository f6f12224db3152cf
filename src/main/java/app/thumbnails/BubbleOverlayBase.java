/*
 * Holds what each seek bubble overlay shares: its activity, the visual seek, a handler on the main
 * looper so that posted work runs on the UI thread, and the display size.
 */
package app.thumbnails;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.symerex.visualseek.MobiVisualSeek;

public abstract class BubbleOverlayBase {

    public final FragmentActivity host;
    public final MobiVisualSeek seek;
    public final Point displaySize;
    public final Handler handler;

    public BubbleOverlayBase(FragmentActivity appCompatActivity, MobiVisualSeek mobiVisualSeek) {
        this.handler = new Handler(Looper.getMainLooper());
        this.host = appCompatActivity;
        this.seek = mobiVisualSeek;
        this.displaySize = new Point();
        try {
            appCompatActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        } catch (ClassCastException e) {
            // On this exception displaySize keeps its initial 0 by 0.
            Log.e("b", "Failed with exception " + e.getMessage());
        }
    }
}
