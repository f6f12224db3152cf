/*
 * Lifecycle observer that records the wall-clock time, under the "first_screen" key of the
 * factory's timestamp map, the first time an observed owner reaches STARTED. Earlier events such
 * as CREATED leave it registered. Once the owner reaches STARTED or later, it removes itself, so
 * each registration acts at most once.
 */
package com.symerex.client.connect.tv;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.di.AppFactory;

import java.util.concurrent.ConcurrentHashMap;

class UIFragmentManager$1 implements LifecycleEventObserver {

    public final AppFactory appFactory;

    public UIFragmentManager$1(AppFactory appFactory) {
        this.appFactory = appFactory;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // compareTo against STARTED is non-negative for STARTED and RESUMED.
        if (owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            AppFactory appFactory = this.appFactory;
            // Record the time the first screen reached STARTED, only once
            if (!((ConcurrentHashMap) appFactory.timestamps).containsKey("first_screen")) {
                ((ConcurrentHashMap) appFactory.timestamps).put("first_screen", System.currentTimeMillis());
            }
            // Unregisters even when the key was already present.
            owner.getLifecycle().removeObserver(this);
        }
    }

}
