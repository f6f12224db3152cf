/*
 * Defines the "Upgrade Finished" event. Its lambda builds an UPGRADE_FINISHED payload carrying the
 * same upgradeInfo section that the upgrade-started event uses; only the enum tag and label
 * differ.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class AppUpgradeFinishedEvent extends RetaEvent {
    public AppUpgradeFinishedEvent() {
        super("Upgrade Finished");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // Rebuilt on each invocation of the registered lambda, so upgradeInfo reflects whatever it
        // reads at that moment.
        return new EventPayload.Builder(RetaEventEnum.UPGRADE_FINISHED)
                .upgradeInfo()
                .buildRetaPayload();
    }
}
