package com.symerex.client.connect.start;

/**
 * The platform's default uncaught-exception handler, which Android sets before an app starts (it logs the crash; a
 * device then ends the process) and the JVM lacks: the app's crash reporter hands each crash on to it. Here it prints
 * the exception. Set before each Application (the start command's and every test's), as in a new process; a
 * Robolectric plugin (META-INF/services).
 */
public final class PlatformCrashHandler implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
        });
    }
}
