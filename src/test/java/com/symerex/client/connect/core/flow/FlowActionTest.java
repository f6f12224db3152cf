/*
 * Checks how FlowAction reads a deep link, and runs under Robolectric so that android.net.Uri
 * really parses. The host gives the action, the path segments give the targets and the query
 * parameters end up in a Bundle. It also builds an action from an action string and a target list,
 * and checks that TARGET.fromValue ignores case and turns unknown or null names into UNKNOWN.
 */
package com.symerex.client.connect.core.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading deep links as an action on targets, and naming targets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowActionTest {

    @Test
    public void linkSplitsIntoActionTargetsArgumentsAndExtras() {
        // Worked example: the host "navigate" is the action, and the segments series, S123 and
        // recorded are the targets. S123 reads back as the series id and "recorded" as the last
        // target, while tab=2 becomes an extra.
        FlowAction action = new FlowAction(Uri.parse("app://navigate/series/S123/recorded?tab=2"));

        assertEquals(FlowAction.ACTION.NAVIGATE.action, action.getActionType());
        assertEquals("series", action.primaryTarget());
        assertEquals("S123", action.getSeriesId());
        assertEquals("recorded", action.getLastTarget());
        Bundle extras = action.toBundle();
        // The query value comes back from the bundle as the String "2", not an int.
        assertEquals("2", extras.getString("tab"));

        // A link with only a host has no path segments, and the test expects null for both the
        // primary target and the argument.
        FlowAction bare = new FlowAction(Uri.parse("app://play"));
        assertNull(bare.primaryTarget());
        assertNull(bare.getArgument());
    }

    @Test
    public void builtLinkReadsBackTheSameActionAndTargets() {
        FlowAction action = new FlowAction(FlowAction.ACTION.NAVIGATE.action,
                Arrays.asList(FlowAction.TARGET.HOME.target, "extra"));

        assertEquals("navigate", action.getAction());
        assertEquals(Arrays.asList("home", "extra"), action.params);
        // fromValue turns the first target's string back into its constant, so the built action
        // round-trips to TARGET.HOME.
        assertEquals(FlowAction.TARGET.HOME, FlowAction.TARGET.fromValue(action.getTarget()));
    }

    @Test
    public void targetNamesMatchIgnoringCaseAndUnknownNamesHaveNoTarget() {
        assertEquals(FlowAction.TARGET.LAST_CHANNEL, FlowAction.TARGET.fromValue("Last_Channel"));
        assertEquals(FlowAction.TARGET.UNKNOWN, FlowAction.TARGET.fromValue("nowhere"));
        // A null name gives UNKNOWN rather than an exception, and UNKNOWN's own target string is
        // null.
        assertEquals(FlowAction.TARGET.UNKNOWN, FlowAction.TARGET.fromValue(null));
        assertNull(FlowAction.TARGET.fromValue("nowhere").target);
    }
}
