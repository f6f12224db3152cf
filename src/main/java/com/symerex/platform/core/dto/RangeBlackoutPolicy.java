package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A blackout policy in force from startDate to endDate, for the listed device types (all devices when
 * the list is empty), with the actions to take meanwhile.
 */
public class RangeBlackoutPolicy {

    @SerializedName("actions")
    private Actions actions;

    @SerializedName("startDate")
    private Date startDate;

    @SerializedName("endDate")
    private Date endDate;

    @SerializedName("deviceTypes")
    private List<String> deviceTypes = new ArrayList<>();

    @SerializedName("upcoming")
    private boolean upcoming;

    public Actions getActions() {
        return actions;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    /** Points the policy's actions at target; the last target added is the one in force. */
    public void addTarget(String target) {
        if (actions == null) {
            actions = new Actions();
        }
        actions.setTarget(target);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /** The policy stops applying at expiration. */
    public void setExpiration(Date expiration) {
        this.endDate = expiration;
    }

    public List<String> getDeviceTypes() {
        return deviceTypes;
    }

    public boolean isUpcoming() {
        return upcoming;
    }

    /** Marks a policy that has not started yet. */
    public void markUpcoming() {
        this.upcoming = true;
    }

    @Override
    public String toString() {
        return "RangeBlackoutPolicy{actions=" + actions + ", startDate=" + startDate + ", endDate=" + endDate
                + ", deviceTypes=" + deviceTypes + ", upcoming=" + upcoming + "}";
    }
}
