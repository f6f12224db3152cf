package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * The profile's recording storage as the recording backend sends it, in minutes: the time allotted (0 none,
 * -1 unlimited), used, still available, and the parts used by do-not-delete and trash-can recordings. The
 * recording store keeps the last one received.
 */
@Entity
public class RecordingUsageSummary implements Serializable {
    @Id
    public long _objectId;
    public long time_alloted;
    public long time_used;
    public long time_available;
    public long time_used_by_dnd_recordings;
    public long time_used_by_trash_can_recordings;
}
