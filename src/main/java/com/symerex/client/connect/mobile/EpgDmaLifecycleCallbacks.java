/*
 * Activity lifecycle callback, registered on the application by BaseTabActivity, that sets the EPG
 * manager's state each time any activity starts. Starting an activity other than the main one
 * first resets the main activity's timestamp and counter. The state is then chosen from the main
 * activity's current fragment class and from which activity started.
 */
package com.symerex.client.connect.mobile;

import android.app.Activity;

import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.util.ActivityLifecycleAdapter;

public final class EpgDmaLifecycleCallbacks extends ActivityLifecycleAdapter {
    public final MainActivity mainActivity;

    public EpgDmaLifecycleCallbacks(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        MainActivity mainActivity = this.mainActivity;
        if (activity != mainActivity) {
            // For example, starting a detail screen while counter is 3 sets it to 0 and the
            // timestamp to 0L.
            mainActivity.timestamp = 0L;
            mainActivity.counter = 0;
        }
        int state = MainActivity.STATE;
        // The state is Active only when the main activity starts on the live tab. It is BackStack
        // under another phone screen (a BaseDetailActivity), and Inactive otherwise.
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(mainActivity.currentFragmentClass)) {
            if (activity == mainActivity) {
                mainActivity.epgDmaManager.setState(EpgDmaManager.EpgState.Active);
            } else if (activity instanceof BaseDetailActivity) {
                mainActivity.epgDmaManager.setState(EpgDmaManager.EpgState.BackStack);
            } else {
                mainActivity.epgDmaManager.setState(EpgDmaManager.EpgState.Inactive);
            }
        } else {
            mainActivity.epgDmaManager.setState(EpgDmaManager.EpgState.Inactive);
        }
    }
}
