package app.playback5;

import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.tv.R;

/**
 * The views of the standby screen that show what was playing: its title and the time of day.
 */
public final class StandbyViewHolder {
    public final TextView titleText;
    public final TextView timeText;

    public StandbyViewHolder(View root) {
        titleText = root.findViewById(R.id.standby_title);
        timeText = root.findViewById(R.id.standby_time);
    }
}
