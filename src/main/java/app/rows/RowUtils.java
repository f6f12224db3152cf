package app.rows;

import android.widget.TextView;

import androidx.leanback.widget.I_2;
import androidx.leanback.widget.J_2;
import androidx.leanback.widget.b0;
import androidx.leanback.widget.y_2;
import androidx.leanback.widget.z_2;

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
     * Maps a layout name to a type code, and unknown names give 0 (DEFAULT_TYPE). A null name
     * throws, because a switch on a String dereferences it.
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
     * Returns -1 for a null row or for an item not in it; row.b must be a b_2 or this cast fails.
     */
    public static int indexOfContent(ContentData item, y_2 row) {
        if (row == null) {
            return -1;
        }
        return ((androidx.leanback.widget.b_2) row.b).c.indexOf(item);
    }

    public static void disableRowAnimations(J_2 rowVH) {
        if (rowVH != null) {
            I_2[] itemHolders = rowVH.b();
            for (I_2 itemVH : itemHolders) {
                disableItemAnimations(itemVH);
            }
        }
    }

    /**
     * Holders of other types, and null, are left unchanged.
     */
    public static void disableItemAnimations(I_2 itemVH) {
        if (itemVH instanceof z_2) {
            ((z_2) itemVH).g = false;
        } else if (itemVH instanceof b0) {
            ((b0) itemVH).e = false;
        }
    }

    public static Disposable startPeriodicRefresh(TextView clock) {
        // Fires immediately, then every 10 seconds, and delivers on the main thread so the
        // TextView can be updated; the caller must dispose the result to stop it.
        return Observable.interval(0L, 10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DispatchingCallback(clock, 26), new CoreHandler(14));
    }
}
