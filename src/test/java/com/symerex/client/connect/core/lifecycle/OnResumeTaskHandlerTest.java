/*
 * Checks that onResume runs the queued tasks in the order they were added and runs each one once.
 * A task added by a task that is running does not run in that same pass, but on a later resume.
 */
package com.symerex.client.connect.core.lifecycle;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;

/** Work queued for the next resumed activity (a restart after the network came back). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnResumeTaskHandlerTest {

    @Test
    public void queuedWorkRunsOnceInOrderAndWorkAddedMeanwhileWaits() {
        List<String> ran = new ArrayList<>();
        OnResumeTaskHandler handler = new OnResumeTaskHandler(() -> null);
        handler.getTasks().add(() -> {
            ran.add("restart");
            // This task queues another one while the first pass is still running.
            handler.getTasks().add(() -> {
                ran.add("dialog");
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        handler.getTasks().add(() -> {
            ran.add("refresh");
            return Unit.INSTANCE;
        });

        // Only the two tasks queued beforehand run in this pass, and "dialog" is still waiting.
        handler.onResume();
        assertEquals(Arrays.asList("restart", "refresh"), ran);

        handler.onResume();
        handler.onResume();
        // By the third resume "dialog" has run once, and neither earlier task has run again.
        assertEquals(Arrays.asList("restart", "refresh", "dialog"), ran);
    }
}
