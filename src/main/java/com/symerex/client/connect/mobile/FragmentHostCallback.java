/*
 * Forwards onReady from the splash fragment to its host activity. The host must implement
 * UpdateListener or the cast fails, and requireActivity throws when the fragment is not attached.
 */
package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.UpdateListener;

public final class FragmentHostCallback implements UpdateListener {
    public final SplashFragment fragment;

    public FragmentHostCallback(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override // com.symerex.client.connect.core.UpdateListener
    public final void onReady() {
        ((UpdateListener) fragment.requireActivity()).onReady();
    }
}
