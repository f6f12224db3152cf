/*
 * Shared contract of the time bar and content view; EpgFragment calls attachFragment, then
 * inflateHeader, then setTime and refresh as time moves.
 */
package com.symerex.client.connect.core.epg;

import android.view.LayoutInflater;

public interface EpgViewContract
{
    void attachFragment(EpgFragment epgFragment, EpgTimeRange epgTimeRange);

    void setTime(long epgTimeMillis);

    void refresh();

    void inflateHeader(LayoutInflater layoutInflater);
}
