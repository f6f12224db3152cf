/*
 * Checks TabModel.indexOf. A path is matched against every tab's path first and only then against
 * deep-link paths, giving the tab's position. A path that matches nothing, or a null path, gives
 * -1. When two tabs share a path, the first one keeps it.
 */
package app.ui.recording;

import static org.junit.Assert.assertEquals;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** How a deep link finds its tab on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabModelTest {

    /**
     * Only path and deepLinkPath vary; the other constructor arguments are the same for every tab.
     */
    private static TabModel.TabItem tab(String path, String deepLinkPath) {
        return new TabModel.TabItem("t", "tag", "", path, 0, -1, deepLinkPath);
    }

    @Test
    public void aTabIsFoundByItsPathFirstThenByItsDeepLinkPath() {
        TabModel<Object> tabs = new TabModel<>(RuntimeEnvironment.getApplication(), Arrays.asList(
                tab("/home", "/main/home"),
                tab("/dvr", "/recordings"),
                // Its deep-link path is another tab's path: the path wins.
                tab("/movies", "/dvr")));
        assertEquals(0, tabs.indexOf("/home"));
        // "/dvr" is tab 1's path and also tab 2's deep-link path, so the path match at 1 is
        // returned.
        assertEquals(1, tabs.indexOf("/dvr"));
        assertEquals(1, tabs.indexOf("/recordings"));
        assertEquals(0, tabs.indexOf("/main/home"));
        assertEquals(-1, tabs.indexOf("/nowhere"));
        // A null path matches no tab instead of throwing.
        assertEquals(-1, tabs.indexOf(null));
    }

    @Test
    public void theFirstOfTwoTabsWithOnePathKeepsIt() {
        TabModel<Object> tabs = new TabModel<>(RuntimeEnvironment.getApplication(), Arrays.asList(
                tab("/guide", null), tab("/guide", null)));
        assertEquals(0, tabs.indexOf("/guide"));
    }
}
