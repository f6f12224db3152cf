/*
 * Implements the `HptView` callback while holding a reference to the home fragment.
 */
package app.screens;

import com.symerex.client.connect.tv.hpt.ui.HptView;

public final class HomeCallbackAdapter implements HptView.Callback {

    public final HomeFragment home;

    public HomeCallbackAdapter(HomeFragment home) {
        this.home = home;
    }
}
