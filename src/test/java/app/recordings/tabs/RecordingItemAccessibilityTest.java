/*
 * Checks that RecordingItemAccessibility, built with argument 2, sets a card container's content
 * description from the card's shown title and subtitle lines joined by ", ", and falls back to the
 * content's title when both lines are blank. Built with argument 1, bind throws
 * IllegalStateException. Card gives bind real views made on the Robolectric application.
 */
package app.recordings.tabs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingItemAccessibilityTest {

    /**
     * Only the title, subtitle and container are real views. The other getters return null, so
     * bind with argument 2 must work without an image, status or duration view.
     */
    private static final class Card implements RecordingViewHolder {
        final TextView title = new TextView(RuntimeEnvironment.getApplication());
        final TextView subtitle = new TextView(RuntimeEnvironment.getApplication());
        final RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());

        @Override public TextView getTitleView() { return title; }
        @Override public RelativeLayout getContainerLayout() { return container; }
        @Override public TextView getSubtitleView() { return subtitle; }
        @Override public ImageView getImageView() { return null; }
        @Override public TextView getStatusView() { return null; }
        @Override public TextView getDurationView() { return null; }
    }

    @Test
    public void cardReadsOutItsShownLinesElseTheContentTitle() {
        ContentData content = new ContentData();
        content.title = "Pilot";
        Card card = new Card();
        card.title.setText("Show");
        card.subtitle.setText("S1 E1");

        // "Show" and "S1 E1" become "Show, S1 E1"; the content title "Pilot" is not used while the
        // card shows text.
        new RecordingItemAccessibility(2).bind(card, content);
        assertEquals("Show, S1 E1", card.container.getContentDescription().toString());

        // A fresh card's title and subtitle are empty, so the description falls back to
        // content.title, "Pilot".
        Card blank = new Card();
        new RecordingItemAccessibility(2).bind(blank, content);
        assertEquals("Pilot", blank.container.getContentDescription().toString());
    }

    @Test(expected = IllegalStateException.class)
    public void unknownKindIsRefused() {
        // bind throws even with an empty card and empty content.
        new RecordingItemAccessibility(1).bind(new Card(), new ContentData());
    }
}
