package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.mobile.BaseContentFragment2;
import com.symerex.client.connect.mobile.R;

import java.util.List;

/**
 * The cells of a phone content grid (the movies tab): each item's poster and title, and, where the screen asks for
 * them, the channel it is on and when it airs. A tap opens the item's details page.
 */
public class ContentAdapter extends BaseContentFragment2 {
    /** Show the channel of each item (off on the movies grid). */
    public boolean showChannelInfo = true;
    /** Show when each item airs (off on the movies grid). */
    public boolean showAiringInfo = true;

    @SuppressWarnings("unchecked")
    public ContentAdapter(Activity activity, int layoutId, List<?> items) {
        super(activity, layoutId, (List<Object>) items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(getHostContext()).inflate(layoutId, parent, false);
        ContentData data = (ContentData) getItem(position);
        cell.setTag(position);
        // a tapped cell opens its item's details page (alert.ActionClickListener kind 7 reads the position from the tag)
        cell.setOnClickListener(new alert.ActionClickListener(this, 7));
        ((TextView) cell.findViewById(R.id.content_title)).setText(data.displayTitle());
        ImageView poster = cell.findViewById(R.id.content_image);
        new FrescoImage.Builder(poster).setFromContent(data, "poster", false).load();
        TextView channel = cell.findViewById(R.id.content_channel);
        channel.setVisibility(showChannelInfo && data.network != null ? View.VISIBLE : View.GONE);
        channel.setText(data.network);
        TextView airing = cell.findViewById(R.id.content_airing);
        airing.setVisibility(showAiringInfo && data.program != null ? View.VISIBLE : View.GONE);
        if (data.program != null) {
            // start_time is in seconds
            airing.setText(android.text.format.DateFormat.getTimeFormat(getHostContext()).format(new java.util.Date(data.program.start_time * 1000L)));
        }
        return cell;
    }
}
