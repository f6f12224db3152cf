/*
 * Builds a new Z2.g_2 on each get call from dependencies held since construction. get takes a
 * Context from the dispatcher's c field and pulls the config, clock, scheduler, executor, error
 * reporter and playback settings from their providers, creates two helper objects, then passes all
 * nine to the Z2.g_2 constructor. Because every call asks the providers again, whether those parts
 * are shared between results depends on the providers.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ServiceFactory implements V2.b_2 {

	/**
	 * Typed Object so the second constructor can store views here; get casts them back to the
	 * first constructor's types and throws ClassCastException on an instance built the other way.
	 */
	public final Object dispatcher;
	public final Object configProvider;
	public final Object clockProvider;
	public final Object multiRoleFactory;
	public final Object executorProvider;
	public final Object errorReporterProvider;
	public final Object playbackSettingsProvider;

	public ServiceFactory(D0.a_2 taskDispatcher, Provider serviceConfigProvider, Provider clockSourceProvider, MultiRoleFactory scheduler, Provider executorProvider, Provider errorProvider, Provider playbackSettingsProvider) {
		this.dispatcher = taskDispatcher;
		this.configProvider = serviceConfigProvider;
		this.clockProvider = clockSourceProvider;
		this.multiRoleFactory = scheduler;
		this.executorProvider = executorProvider;
		this.errorReporterProvider = errorProvider;
		this.playbackSettingsProvider = playbackSettingsProvider;
	}

	@Override
	public Object get() {
		// Each provider must yield the type it is cast to here, or get throws ClassCastException
		// before anything is built.
		Context context = (Context) ((D0.a_2) this.dispatcher).c;
		U2.d_2 serviceConfig = (U2.d_2) ((Provider) this.configProvider).get();
		a3.d_2 clockSource = (a3.d_2) ((Provider) this.clockProvider).get();
		Z2.i_2 scheduler = (Z2.i_2) ((MultiRoleFactory) this.multiRoleFactory).get();
		Executor executor = (Executor) ((Provider) this.executorProvider).get();
		b3.a_2 errorReporter = (b3.a_2) ((Provider) this.errorReporterProvider).get();
		// These two helpers are built with constant arguments on every call rather than injected,
		// so each result gets its own pair.
		C9.a_2 continuationUtil = new C9.a_2(0);
		A1.f_2 appUtils = new A1.f_2(20);
		a3.c_2 playbackSettings = (a3.c_2) ((Provider) this.playbackSettingsProvider).get();
		return new Z2.g_2(context, serviceConfig, clockSource, scheduler, executor, errorReporter, continuationUtil, appUtils, playbackSettings);
	}

	// Layout-binding form: the same fields hold the views instead.
	public ServiceFactory(LinearLayout epgFooter, AnimatedButton shadowPlaceholder, LocalizedTextView programTitle, SimpleDraweeView programImage, EditText programDescription, View channelInfoView, AnimatedButton divider) {
		this.dispatcher = epgFooter;
		this.configProvider = shadowPlaceholder;
		this.multiRoleFactory = programTitle;
		this.executorProvider = programImage;
		this.errorReporterProvider = programDescription;
		this.playbackSettingsProvider = channelInfoView;
		this.clockProvider = divider;
	}


}
