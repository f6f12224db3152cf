/*
 * Checks with Robolectric that a TaskChain runs its tasks in the order they were added and stops
 * at the first task whose result carries an error, then passes that result to its callback.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The login chain's order and stop rule (TaskChain, as LoginTaskRunner runs its sync step). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskChainTest {

    /**
     * Builds a task that adds its name to log and then completes at once with a result holding
     * failure; a null failure marks a step after which the chain should go on.
     */
    private static Task step(List<String> log, String name, Throwable failure) {
        return new Task() {
            @Override
            public void run() {
                log.add(name);
                // The task completes from inside run, so the whole chain finishes within
                // chain.start() and the assertions need no waiting.
                complete(new TaskResult(failure));
            }
        };
    }

    @Test
    public void runsInOrderAndStopsAtTheFirstFailure() {
        List<String> log = new ArrayList<>();
        List<TaskResult> reported = new ArrayList<>();
        IllegalStateException failure = new IllegalStateException("sync failed");
        TaskChain chain = new TaskChain(3);
        chain.getTasks().add(step(log, "a", null));
        chain.getTasks().add(step(log, "b", failure));
        chain.getTasks().add(step(log, "c", null));
        // reported::add collects each result the chain hands to its callback; only the first is
        // checked.
        chain.setCallback(reported::add);

        chain.start();

        // c never runs because b's failure stops the chain, so the log holds only a and b.
        assertEquals(List.of("a", "b"), log);
        assertTrue(chain.isFinished());
        // The reported error is b's exception itself, since exceptions compare by identity.
        assertEquals(failure, reported.get(0).getError());
    }
}
