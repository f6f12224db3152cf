package contentdetails;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import alert.ErrorAlert;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.BaseDetailActivity;
import com.symerex.client.connect.mobile.R;

/**
 * Base of the phone's content details pages (movie details): the item to show comes from the
 * intent (extras "ref_id", "ref_type"), the page's list is bound by bindViews(), and the page is
 * loaded each time it resumes until the subclass marks it loaded. With accessibility on, the
 * subclass names the view to focus and the description to bring on screen.
 */
public abstract class ContentDetailsActivity extends BaseDetailActivity {

    /** Whether the page's content has been loaded; a loaded page is not loaded again on resume. */
    public static final class PageState {
        public boolean loaded;
    }

    public final PageState pageState = new PageState();

    /** The item the page shows; null until it is loaded. */
    public ContentData contentData;
    public String refId;
    public String refType;

    public RecyclerView recyclerView;

    /** The view that takes accessibility focus once the page is shown, when there is one. */
    public View focusView;
    /** The description that applyFocusOffset brings on screen, when there is one. */
    public View descriptionView;

    /** Loads the page for refId/refType unless it is already loaded. */
    public abstract void loadContent();

    public abstract void setupActionBar(String title);

    /** Picks focusView and descriptionView for the content shown now. */
    public abstract void updateAccessibilityFocus();

    /** The item the page is about, for the screen's analytics and actions. */
    public abstract Object getContentItem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Intent intent = getIntent();
        if (intent != null) {
            refId = intent.getStringExtra("ref_id");
            refType = intent.getStringExtra("ref_type");
        }
        if (refId == null && intent != null && intent.getData() != null && intent.getData().getPathSegments().size() == 3) {
            // a movie's details link (DeepLinkBuilder.buildTypedLink): /details/TYPE/ID; the path's "sharedref" is the
            // "shared_ref" type that buildTypedLink was given (and ContentRefUtils fetches by)
            refType = intent.getData().getPathSegments().get(1);
            if ("sharedref".equals(refType)) refType = "shared_ref";
            refId = intent.getData().getLastPathSegment();
        }
        if (refId == null && intent != null && intent.getData() != null && intent.getData().getPathSegments().size() == 2) {
            // a program's movie link (DeepLinkBuilder.buildTypedLink with the default path): /details/ID
            refType = "program";
            refId = intent.getData().getLastPathSegment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    /** Binds the views every content details layout has. */
    public void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    /** Uses the page's toolbar, when its layout has one, as the action bar. */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** A rating or subscription change may change what the page shows, so the focus is picked again. */
    @Override
    public void refreshUI(String action) {
        updateAccessibilityFocus();
    }

    /**
     * Scrolls the list by the given offset so the description is on screen, then gives the focus
     * view accessibility focus.
     */
    public void applyFocusOffset(int dx, int dy) {
        if (recyclerView != null) {
            recyclerView.scrollBy(dx, dy);
        }
        if (focusView != null) {
            focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /** Error alerts on these pages need no extra handling when dismissed. */
    @Override
    public ErrorAlert.ErrorListener getOnErrorListener() {
        return null;
    }
}
