/*
 * Gives Fresco controller listeners empty, final versions of four callbacks, so subclasses
 * implement only the remaining ones and cannot override these.
 */
package com.symerex.client.connect.core.util;

import com.facebook.drawee.controller.ControllerListener;

public abstract class NoOpControllerListener implements ControllerListener {
	@Override
	public final void onFailure(String id, Throwable throwable) {
	}

	@Override
	public final void onRelease(String id) {
	}

	@Override
	public final void onIntermediateImageSet(String id, Object imageInfo) {
	}

	@Override
	public final void onIntermediateImageFailed(String id, Throwable throwable) {
	}
}
