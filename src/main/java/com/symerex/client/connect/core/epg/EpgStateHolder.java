package com.symerex.client.connect.core.epg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live guide's state that outlives its screens: the filters it offers and the one selected,
 * whether only favorites are shown (the favourites filter), whether the guide itself is on, and whether the
 * guide has loaded. A change that alters which channels the guide shows is told to the listeners and
 * makes the next needsReload() true.
 */
public class EpgStateHolder {

    /** Told when the guide's state changed (EpgFragment, while its view exists). */
    public interface StateListener {
        /** The guide's data changed (e.g. recordings): its programs are loaded again. */
        void onDataChanged();

        /** The source of the guide's channels changed: it reloads from the source. */
        void onRefreshSource();

        /** The guide's state (filter, favorites, on/off, sign-out) changed: a change of the channels' source. */
        default void onStateChanged() {
            onRefreshSource();
        }
    }

    private static EpgStateHolder instance;

    public final List<LiveFilter> liveFilters = new ArrayList<>();
    public LiveFilter currentFilter;
    public final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    public boolean active = true;
    /** True until the guide's first load has used it. */
    public boolean isStartup = true;
    public boolean isLoaded;
    /** Why the live overlay was last dismissed; the overlay clears it each time it hides. */
    public String overlayDismissalReason;
    private boolean favoriteOnly;
    private boolean reload = true;

    public static synchronized EpgStateHolder getInstance() {
        if (instance == null) {
            instance = new EpgStateHolder();
        }
        return instance;
    }

    /**
     * The guide's filters, as the client config lists them ("live_filters": display_name, genre_list, category),
     * read when first asked for and again after they were cleared (LocaleChangeReceiver, on a language change).
     */
    public List<LiveFilter> getFilters() {
        if (liveFilters.isEmpty()) {
            JSONArray list = AppManager.dependencies.getClientConfig().getJsonArray("live_filters");
            liveFilters.addAll(new Gson().<List<LiveFilter>>fromJson(list.toString(), new TypeToken<List<LiveFilter>>() {}.getType()));
        }
        return liveFilters;
    }

    public List<LiveFilter> getAvailableFilters() {
        return getFilters();
    }

    public LiveFilter getSelectedFilter() {
        return currentFilter;
    }

    public void setSelectedFilter(LiveFilter filter) {
        if (currentFilter != filter) {
            currentFilter = filter;
            changed();
        }
    }

    /** Selects the filter with that name; a name that no filter has clears the selection. */
    public void selectFilter(String displayName) {
        LiveFilter selected = null;
        for (LiveFilter filter : getFilters()) {
            if (filter.display_name != null && filter.display_name.equals(displayName)) {
                selected = filter;
                break;
            }
        }
        setSelectedFilter(selected);
    }

    /** Selects the filter with that name (the name a screen's flow argument gives; see selectFilter). */
    public void setFilter(String displayName) {
        selectFilter(displayName);
    }

    /** Whether the guide shows only the profile's favourite channels. */
    public boolean isFavoriteOnly() {
        return favoriteOnly;
    }

    public void setFavoriteOnly(boolean favoriteOnly) {
        if (this.favoriteOnly != favoriteOnly) {
            this.favoriteOnly = favoriteOnly;
            changed();
        }
    }

    /** The favourites filter (the favourites-only mode) under the name the guide's star and the TV guide read. */
    public boolean isFilterEnabled() {
        return isFavoriteOnly();
    }

    public void setFilterEnabled(boolean filterEnabled) {
        setFavoriteOnly(filterEnabled);
    }

    public void setEnabled(boolean enabled) {
        if (active != enabled) {
            active = enabled;
            changed();
        }
    }

    /** Whether the guide must load its channels again; asking ends the startup and clears the mark. */
    public boolean needsReload() {
        boolean result = reload;
        reload = false;
        isStartup = false;
        return result;
    }

    private void changed() {
        reload = true;
        for (StateListener listener : listeners) {
            listener.onStateChanged();
        }
    }
}
