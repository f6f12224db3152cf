/*
 * Builds the analytics event for a screen becoming visible. Both constructors pass the fixed event
 * name to RetaEvent and then share one logging routine. That routine first updates shared state:
 * it records the screen name on the AppLogger singleton's screen tracker and increments two
 * counters on the LifecycleTracker singleton. It then assembles an EventPayload builder and hands
 * it to setRetaPayload, wrapped in a StartupSupplier with kind 1 and cast to a Kotlin Function0.
 */
package com.symerex.client.connect.core.log.event.screen;

import app.player2.StartupSupplier;

import com.symerex.client.connect.core.lifecycle.LifecycleTracker;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

/**
 * Represents the Reta event for when a screen becomes visible.
 */
public class ViewedScreenEvent extends RetaEvent {

    public ViewedScreenEvent(String screenName) {
        super("Viewed Screen");
        // The one-argument form passes a null title, so its payload never gets a screen_title
        // entry.
        logViewedScreenEvent(screenName, null);
    }

    public ViewedScreenEvent(String screenName, String screenTitle) {
        super("Viewed Screen");
        logViewedScreenEvent(screenName, screenTitle);
    }

    private void logViewedScreenEvent(String screenName, String screenTitle) {
        AppLogger.getInstance().screenTracker.updateScreenName(screenName);
        // Every constructed event increments both singleton counters once, before the payload
        // builder is created.
        LifecycleTracker.getInstance().sessionScreenCount++;
        LifecycleTracker.getInstance().globalIterationCount++;
        EventPayload.Builder payloadBuilder = new EventPayload.Builder(RetaEventEnum.VIEWED_SCREEN)
                .displayContentInfo()
                .referrerInfo()
                .filters()
                .screenInstanceId()
                .audioAndCCInfo(screenName)
                .globalIterationCount()
                .sessionScreenCount();
        // The title is added only when it is non-null and non-empty; an empty string is treated
        // the same as no title.
        if (screenTitle != null && !screenTitle.isEmpty()) {
            payloadBuilder.put("screen_title", screenTitle);
        }
        setRetaPayload((kotlin.jvm.functions.Function0) new StartupSupplier(payloadBuilder, 1));
    }
}
