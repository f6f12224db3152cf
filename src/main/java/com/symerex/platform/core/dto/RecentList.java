package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * The recently watched items of a profile (Recents Service v5.1).
 */
public class RecentList {

    @SerializedName("recents")
    private List<Object> recents = new ArrayList<>();

    public List<Object> getRecents() {
        return recents;
    }

    public void setRecents(List<Object> recents) {
        this.recents = recents;
    }
}
