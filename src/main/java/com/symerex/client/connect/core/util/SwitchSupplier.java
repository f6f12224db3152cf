/*
 * Runs one of five fixed actions, chosen by the selector given at construction, and returns its
 * result from invoke.
 */
package com.symerex.client.connect.core.util;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeFinishedEvent;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.log.event.browse.SearchResultSelectedEvent;
import functions.Callback2;
import app.resources.LogHelper;

import java.util.Set;

public final class SwitchSupplier implements Callback2 {
	public final int selector;

	public SwitchSupplier(int selector) {
		this.selector = selector;
	}

	@Override
	public final Object invoke() {
		switch (selector) {
		case 0:
	        // The set starts with the primary and secondary session keys and must accept the extra
	        // keys from the session settings.
	        Set<String> set = kotlin.collections.D_2.i(new String[] {SessionState.getPrimaryKey(), SessionState.getSecondaryKey()});
			set.addAll(AppManager.dependencies.getSessionSettings().additionalKeys);
			return set;
		case 1:
			// This case only runs the LogHelper check and yields null.
			LogHelper.checkInt(2132018645);
			return null;
		case 2:
			return AppUpgradeFinishedEvent.buildPayload();
		case 3:
			return ContentFilterSetEvent.buildPayload();
		// Any selector above 3, or a negative one, builds the search-result-selected payload.
		default:
			return SearchResultSelectedEvent.buildPayload();
		}
	}
}
