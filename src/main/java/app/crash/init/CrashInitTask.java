/*
 * Runs crash-reporting startup work as a Callable: it reads the application id and two session
 * tasks from the crash component, feeds both tasks into one completion source, and chains two
 * continuations on the given executor. The first is a settings dispatcher and the second a loader
 * that receives the application id. When sendUnsent is set, call() also queues a controller task
 * on the controller's own work executor. call() always returns null.
 */
package app.crash.init;

import app.crash.component.CrashComponent;
import app.crash.core.AppHandle;
import app.crash.session.ControllerAction;
import app.crash.session.ControllerTask;
import app.crash.session.CrashController;
import app.crash.session.SessionFiles;
import app.crash.session.SessionHolder;
import app.crash.settings.SettingsProvider;
import app.crash.tasks.CompletionListener;
import app.crash.tasks.CompletionSource;
import app.crash.tasks.CrashReportSettings;
import app.dispatch3.TaskDispatcher;
import app.home.HomeSectionsLoader;

import java.io.FilenameFilter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class CrashInitTask implements Callable {
    public final CrashComponent crashComponent;
    public final ExecutorService executor;
    public final SettingsProvider settingsProvider;
    /**
     * When true, call() also queues a controller task; when false, only the continuations are set
     * up.
     */
    public final boolean sendUnsent;
    public final CrashController controller;

    public CrashInitTask(CrashComponent crashComponent, ExecutorService executor, SettingsProvider settingsProvider, boolean sendUnsent, CrashController controller) {
        this.crashComponent = crashComponent;
        this.executor = executor;
        this.settingsProvider = settingsProvider;
        this.sendUnsent = sendUnsent;
        this.controller = controller;
    }

    @Override
    public final Object call() {
        CrashComponent crashComponent = this.crashComponent;
        AppHandle appHandle = crashComponent.appHandle;
        appHandle.checkInitialized();
        String appId = appHandle.options.applicationId;
        SessionHolder sessionHolder = crashComponent.sessionHolder;
        CrashReportSettings task = sessionHolder.primary.task;
        CrashReportSettings task2;
        synchronized (sessionHolder.lock) {
            task2 = sessionHolder.secondary.task;
        }
        FilenameFilter sessionFilter = SessionFiles.sessionFileFilter;
        CompletionSource completionSource = new CompletionSource();
        CrashReportSettings completedTask = completionSource.task;
        // One listener instance is registered on both session tasks, so both report into the same
        // completion source whose task drives the continuations below.
        CompletionListener completionListener = new CompletionListener(completionSource);
        task.addListener(completionListener);
        task2.addListener(completionListener);
        completedTask.onSuccess(this.executor, new TaskDispatcher(this.settingsProvider, 26)).onSuccess(this.executor, new HomeSectionsLoader(this.crashComponent, appId, this.settingsProvider, this.executor));
        if (this.sendUnsent) {
            CrashController crashController = this.controller;
            ControllerAction controllerAction = new ControllerAction(1, crashController, this.settingsProvider);
            CompletionSource completionSource2 = new CompletionSource();
            // This work goes to the controller's work executor, not this.executor, so it is queued
            // without waiting for the continuations above.
            crashController.workExecutor.execute(new ControllerTask(controllerAction, completionSource2));
        }
        return null;
    }
}
