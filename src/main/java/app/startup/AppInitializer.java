/*
 * Runs androidx.startup Initializer classes once per process, in dependency order. A single lazily
 * created instance keeps the application context, a set of initializer classes found in manifest
 * meta-data and a map from each class to the object it created. initialize reads the meta-data,
 * and discoverComponents loads the keys whose value matches a string resource. initializeComponent
 * then builds each class after its dependencies and caches the result.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppInitializer {

    public static final Object lock = new Object();
    public final HashSet pendingClasses;
    public final HashMap initializedComponents;
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance, and the
     * locked second check stops two threads from both creating one.
     */
    public static volatile AppInitializer instance;
    public final Context appContext;

    public AppInitializer(Context context) {
        // Stores the application context, not the context passed in, for the process-wide
        // instance.
        this.appContext = context.getApplicationContext();
        this.pendingClasses = new HashSet();
        this.initializedComponents = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final synchronized void discoverComponents(Bundle metadata) {
        String providerClassName = this.appContext.getString(2132017330);
        if (metadata != null) {
            try {
                HashSet<Class<?>> pending = new HashSet<>();
                for (String key : metadata.keySet()) {
                    // Only keys whose value equals the resource string are treated as class names.
                    // Other keys are ignored, and a loaded class that does not implement
                    // Initializer is skipped without error.
                    if (providerClassName.equals(metadata.getString(key, null))) {
                        Class<? extends Object> providerClass = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(providerClass)) {
                            this.pendingClasses.add(providerClass);
                        }
                    }
                }
                // Every pending class is visited, including those added by earlier calls; classes
                // already cached return immediately. One visiting set is shared across the whole
                // loop.
                for (Class<?> clazz : (HashSet<Class<?>>) this.pendingClasses) {
                    initializeComponent(clazz, pending);
                }
            } catch (ClassNotFoundException e) {
                // A matching meta-data key that names no loadable class aborts startup with a
                // StartupException.
                throw new StartupException(e);
            }
        }
    }

    public final synchronized Object initializeComponent(final Class componentClass, HashSet visiting) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                Trace.beginSection(componentClass.getSimpleName());
            }
            // visiting holds the classes whose construction is in progress on this call chain, so
            // meeting one again means a cycle. For example, if A needs B and B needs A, building B
            // reaches A while A is still in the set.
            if (!visiting.contains(componentClass)) {
                if (!this.initializedComponents.containsKey(componentClass)) {
                    visiting.add(componentClass);
                    try {
                        // Requires a no-argument constructor. Any failure here, in a dependency or
                        // in create is rethrown wrapped in StartupException, so a cycle error
                        // reaches the caller wrapped once per level of recursion.
                        final Initializer component = (Initializer) componentClass.getDeclaredConstructor().newInstance();
                        List dependencies = component.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<?> dependency : (List<Class<?>>) dependencies) {
                                if (!this.initializedComponents.containsKey(dependency)) {
                                    initializeComponent(dependency, visiting);
                                }
                            }
                        }
                        // create runs only after every listed dependency is cached, and the class
                        // leaves visiting only when creation succeeds.
                        final Object instance = component.create(this.appContext);
                        visiting.remove(componentClass);
                        this.initializedComponents.put(componentClass, instance);
                        return instance;
                    } catch (Throwable throwable) {
                        throw new StartupException(throwable);
                    }
                } else {
                    return this.initializedComponents.get(componentClass);
                }
            } else {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", new Object[]{componentClass.getName()}));
            }
        } finally {
            // endSection runs on every exit, including the cached path and the error paths.
            Trace.endSection();
        }
    }

    /**
     * Builds the initializers that the app's manifest names (its application meta-data), each
     * once per process: later calls get the cached instances.
     */
    public final void initialize() {
        try {
            // GET_META_DATA is needed for metaData to be filled. A null bundle makes
            // discoverComponents do nothing.
            Bundle metadata = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            discoverComponents(metadata);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        }
    }
}
