/*
 * Finds the bubble's seek bar, cell, thumbnail and time views in the host activity through a map
 * from bubble keywords to view ids, and shows the thumbnail only when images are wanted. With
 * images on, it registers itself with the seek as the bubble callback. Visibility changes are
 * posted to the main-thread handler as up to three tasks, which run in the order they were posted.
 */
package app.thumbnails;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dispatch.MultiTypeCallback;
import app.profile.TaskRunnable;
import app.ui.DispatchRunnable;
import app.views.VisibilityRunnable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.visualseek.BubbleOverlay;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.HashMap;

public final class BubbleOverlayView extends BubbleOverlayBase {

    public LinearLayout.LayoutParams itemLayoutParams;
    public int currentPosition;
    public Rect bounds;
    public int offset;
    public int thumbWidth;
    public int lastPosition;
    public int lastIndex;
    public final SimpleDraweeView thumbView;
    public final LinearLayout bubbleCell;
    public final TextView timeText;
    public final SeekBar seekBar;
    public final boolean showImage;
    public final int thumbnailInterval;

    public BubbleOverlayView(FragmentActivity appCompatActivity, MobiVisualSeek mobiVisualSeek, HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> views, boolean showImg) {
        super(appCompatActivity, mobiVisualSeek);

        currentPosition = 0;
        // Both start at -1, which lies below any list index.
        lastPosition = -1;
        lastIndex = -1;
        showImage = showImg;
        seekBar = (SeekBar) findBubbleView(views, BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar);
        bubbleCell = (LinearLayout) findBubbleView(views, BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root);
        thumbView = (SimpleDraweeView) findBubbleView(views, BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img);
        timeText = (TextView) findBubbleView(views, BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text);
        thumbnailInterval = mobiVisualSeek.interval;
        // 0 and 8 are View.VISIBLE and View.GONE, so without images the thumbnail takes no layout
        // space.
        int state;
        if (showImage) {
            state = 0;
        } else {
            state = 8;
        }
        if (thumbView != null) {
            thumbView.setVisibility(state);
        }
        if (showImage) {
            // The callback is set only with images on; otherwise the seek's bubbleCallback is left
            // as it was.
            mobiVisualSeek.bubbleCallback = new MultiTypeCallback(this, 12);
        }
    }

    public final View findBubbleView(HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> views, BubbleOverlay.BUBBLE_RESID_KEYWORD key) {
        // A keyword absent from the map gives null without a lookup; an id that matches no view
        // also gives null from findViewById.
        if (views.get(key) == null) {
            return null;
        }
        return host.findViewById(views.get(key));
    }

    public final void updateVisibility(boolean hide) {
        this.handler.post(new TaskRunnable(this, 10));
        // View.INVISIBLE keeps the bubble's layout space while it is hidden.
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        this.handler.post(new VisibilityRunnable(this, visibility, 2));
        LinearLayout itemLayout = this.bubbleCell;
        // The cell task is posted only when the cell was found, and it runs after the other two.
        if (itemLayout != null) {
            this.handler.post(new DispatchRunnable(itemLayout, 8));
        }
    }

    /** The bubble's root view (the cell that holds the thumbnail and time). */
    public final View getBubbleRoot() {
        // This is null when the map had no cell id or no view matched it.
        return bubbleCell;
    }
}
