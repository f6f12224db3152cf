/*
 * Shows an info overlay for one content item. onCreateView inflates the layout, gathers its text,
 * icon and layout views into an InfoViewHolder and, when contentData2 is set, binds the item to
 * them. contentData2 is read only there and in getTitle, so it must be assigned before the view is
 * created. Each resume logs a screen-view event.
 */
package app.details;

import app.hpt.click.ContentBinder;
import app.screens.PlaybackBaseFragment;
import app.tv.filter.InfoViewHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;

public class InfoOverlayFragment extends PlaybackBaseFragment {

    public ContentData contentData2;

    @Override
    public final String getTitle() {
        // With no content the title is the host activity's simple class name. A MOVIE gives "Movie
        // Info Overlay", and any other content type gives "Full Series Description".
        return (contentData2 == null) ? getActivity().getClass().getSimpleName()
                :  (contentData2.contentType == ContentData.ContentType.MOVIE)
            ? "Movie Info Overlay" : "Full Series Description";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated from the fragment's context rather than with the given inflater,
        // and it is not attached to the container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.content_info_overlay, container, false);

        InfoViewHolder infoSection = new InfoViewHolder();
        infoSection.rootView = view;
        infoSection.title = (TextView) view.findViewById(R.id.title);
        infoSection.episodeNumber = (TextView) view.findViewById(R.id.episode_number);
        infoSection.seasonEpisodeTitle = (TextView) view.findViewById(R.id.season_episode_title);
        infoSection.contentDetails = (TextView) view.findViewById(R.id.content_details);
        infoSection.additionalContentDetails = (TextView) view.findViewById(R.id.additional_content_details);
        infoSection.favoriteLayout = (LinearLayout) view.findViewById(R.id.favorite_layout);
        infoSection.favoriteStatus = (TextView) view.findViewById(R.id.favorite_status);
        infoSection.contentDuration = (TextView) view.findViewById(R.id.content_duration);
        infoSection.favoriteIcon = (ImageView) view.findViewById(R.id.favorite_icon);

        if (contentData2 != null) {
            ContentBinder.bind(infoSection, contentData2);
            // The views are bound whenever content is set, but the logger's content info is
            // updated only while uiInterface is non-null.
            if (this.uiInterface != null) {
                AppLogger.getInstance().contentInfo.updateContentData(contentData2);
            }
        }
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The event is logged on every resume, so returning to the overlay logs it again.
        AppLogger.getInstance().logEvent(new ViewedScreenEvent("Info Overlay"));
    }
}
