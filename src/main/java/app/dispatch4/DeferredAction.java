/*
 * Wraps one deferred call in an RxJava Action: the constructor stores a kind, a target and an
 * argument, and run() casts both to the types that kind expects. Kind 0 focuses the guide on a
 * channel's current program, 1 passes a throwable to a session's error handler, 2 refreshes the TV
 * controller and stores the progress, and any other kind starts mobile playback unless that
 * content is already playing.
 */
package app.dispatch4;

import io.reactivex.rxjava3.functions.Action;

import app.playback5.PlaybackHelper;
import app.player2.ContentProgress;
import app.media.session3.PlaybackSession;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.connect.tv.TvControllerFragment;

public final class DeferredAction implements Action {
	
	public final int kind;
	public final Object target;
	public final Object argument;
	

	public DeferredAction(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}


	@Override
	public void run() {
		switch(kind) {
		case 0:
			((EpgGuideFragment)target).focusCurrentProgram((Channel)argument);
			break;
			
		case 1:
			((PlaybackSession)target).errorHandler.onError((Throwable)argument);
			break;
			
		case 2: {
			PlaybackHelper helper = (PlaybackHelper)target;
			((TvControllerFragment)helper.playerHost).controller.refresh();
			// currentRequest is assigned first, so currentContent and the inHome flag set next
			// both come from the new progress object.
			helper.currentContent = (helper.currentRequest = (ContentProgress)argument).content;
			helper.currentRequest.inHome = com.symerex.client.connect.core.media.MediaPlaybackHelper.INSTANCE.isInHomeMode();
			break;
		}

		default: {
			MobilePlaybackFragment fragment = (MobilePlaybackFragment)target;
			if (!fragment.isPlayingContent((ContentData)argument)) {
				fragment.startPlayback(fragment.getMediaUri(), fragment.getPlaybackConfig());
			}
			break;
		}
		
		}
	}

}
