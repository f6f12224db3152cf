/*
 * Static helpers for Leanback rows: mapping a layout name to an int type and finding an item's
 * position in a row. Others turn off shadows on row presenters or start a ten-second timer tied to
 * a TextView on the main thread. Each helper stands alone and shares no state with the others.
 */
package app.rows;

import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.VerticalGridPresenter;

import io.reactivex.rxjava3.core.Observable;

import app.scheduler.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import com.symerex.client.connect.core.CoreHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.AlertHelper;
import com.symerex.client.connect.mobile.DispatchingCallback;

import java.util.concurrent.TimeUnit;

public final class RowUtils extends AlertHelper {
    public static final int DEFAULT_TYPE = 0;

    /**
     * Several names share one code, e.g. "poster_grid" and "poster_brief" both give 2. Any
     * unlisted name gives 0, the same as DEFAULT_TYPE, and a null str throws NullPointerException
     * from the string switch.
     */
    public static int getLayoutType(String str) {
        switch (str) {
            case "landscape_horizontal_snap":
            case "landscape_horizontal":
            case "landscape_grid":
            case "landscape_brief":
                return 1;
            case "logo_grid":
            case "logo_horizontal":
            case "logo_brief":
                return 5;
            case "full_bleed":
                return 8;
            case "poster_horizontal":
            case "poster_brief":
            case "poster_grid":
                return 2;
            case "small_landscape_list":
                return 3;
            case "card_horizontal":
                return 7;
            case "pip_landscape_horizontal":
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Returns -1 for a null row or for an item not in it; row's adapter must be an ArrayObjectAdapter or this cast fails.
     */
    public static int indexOfContent(ContentData item, ListRow row) {
        if (row == null) {
            return -1;
        }
        return ((ArrayObjectAdapter) row.getAdapter()).indexOf(item);
    }

    /**
     * A null selector does nothing; otherwise each presenter it returns is passed to
     * disableItemAnimations.
     */
    public static void disableRowAnimations(PresenterSelector rowVH) {
        if (rowVH != null) {
            Presenter[] itemHolders = rowVH.getPresenters();
            for (Presenter itemVH : itemHolders) {
                disableItemAnimations(itemVH);
            }
        }
    }

    /**
     * Only shadows are turned off, and only for ListRowPresenter or VerticalGridPresenter; any
     * other presenter is ignored.
     */
    public static void disableItemAnimations(Presenter itemVH) {
        if (itemVH instanceof ListRowPresenter) {
            ((ListRowPresenter) itemVH).setShadowEnabled(false);
        } else if (itemVH instanceof VerticalGridPresenter) {
            ((VerticalGridPresenter) itemVH).setShadowEnabled(false);
        }
    }

    public static Disposable startPeriodicRefresh(TextView clock) {
        // The first tick fires at once, then one every 10 seconds, delivered on the main thread
        // with errors sent to CoreHandler. The ticks continue until the caller disposes the
        // returned Disposable.
        return Observable.interval(0L, 10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DispatchingCallback(clock, 26), new CoreHandler(14));
    }
}
