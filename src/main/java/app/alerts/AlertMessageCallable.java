/*
 * Builds the AlertAudioInfo for an alert that has no audio. The message is the alert's own
 * alert_message, or a string resource from the owner's context when StringUtils.isEmptyText
 * reports it empty. The id is the alert id and the file is always null.
 */
package app.alerts;

import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.util.StringUtils;

import java.util.concurrent.Callable;

public final class AlertMessageCallable implements Callable {
    public final StatsListener owner;
    public final Alert alert;

    public AlertMessageCallable(StatsListener owner, Alert alert) {
        this.owner = owner;
        this.alert = alert;
    }

    @Override
    public final Object call() {
        StatsListener statsListener = this.owner;
        // getClass() makes a null owner fail here with NullPointerException, before the context is
        // read.
        statsListener.getClass();
        Alert messageInfo = this.alert;
        return new AlertAudioInfo(StringUtils.isEmptyText(messageInfo.alert_message) ? statsListener.context.getString(2132017617) : messageInfo.alert_message, messageInfo.alert_id, null);
    }
}
