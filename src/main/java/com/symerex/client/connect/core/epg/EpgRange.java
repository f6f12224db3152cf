package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.AppManager;

/**
 * The whole time range of this device's guide, in seconds, as the guide searches and the catch-up
 * window read it (ContentRefUtils): the range EpgFragment gives its EpgTimeRange, 105 hours on Fire
 * TV, 35 on phones and 100 on other TVs.
 */
public final class EpgRange {

    /** The range's length in seconds. */
    public final long duration;

    private EpgRange(int hours) {
        this.duration = hours * 3600L;
    }

    /** The range of the guide on this device. */
    public static EpgRange getInstance() {
        return new EpgRange(AppManager.isFireTV() ? 105 : AppManager.isMobile() ? 35 : 100);
    }
}
