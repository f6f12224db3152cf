/*
 * Defines the "Upgrade Started" event. Its lambda builds an UPGRADE_STARTED payload with the
 * upgradeInfo section, which is the same shape as the upgrade-finished event but with a different
 * tag.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class AppUpgradeStartedEvent extends RetaEvent {
    public AppUpgradeStartedEvent() {
        super("Upgrade Started");
        setRetaPayload(() -> buildPayload());
    }

    private static JsonObject buildPayload() {
        // Static, and reads no instance state: everything beyond the tag comes from the
        // upgradeInfo section call.
        return new EventPayload.Builder(RetaEventEnum.UPGRADE_STARTED)
                .upgradeInfo()
                .buildRetaPayload();
    }
}
