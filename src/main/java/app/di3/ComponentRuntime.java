/*
 * Gates a container's lookups by what one component declared. The constructor sorts each of the
 * component's dependencies into one of four groups, by whether it is injected lazily and whether
 * its kind is 2, and freezes each group as an unmodifiable set. Every get method then checks the
 * matching set before forwarding to the container, and throws IllegalArgumentException for
 * anything undeclared. EventBus lookups come back inside a BusWrapper rather than as the
 * container's own object.
 */
package app.di3;

import app.metadata.MetadataDecoder;
import app.platform.PlatformEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ComponentRuntime extends MetadataDecoder {

    public final DependentObject container;
    public final Set<Class<?>> directDependencies;
    public final Set<Class<?>> providerDependencies;
    public final Set<Class<?>> setDependencies;
    public final Set<Class<?>> setProviderDependencies;

    public ComponentRuntime(ClickHandler<?> component, DependentObject container) {
        super(0);
        HashSet direct = new HashSet();
        HashSet provider = new HashSet();
        HashSet set = new HashSet();
        HashSet setProvider = new HashSet();

        Iterator deps = component.dependencies.iterator();
        while (deps.hasNext()) {
            AudioFocusHelper dependency = (AudioFocusHelper) deps.next();
            // Any non-zero injection marks a lazy dependency, served only through getProvider or
            // getProviderSet, and kind 2 marks a set dependency. Example: injection 1 with kind 2
            // lands in setProvider, and injection 0 with kind 1 lands in direct.
            boolean isLazy = dependency.injection != 0;
            boolean isSet = dependency.kind == 2;
            Class type = dependency.type;

            if (isLazy) {
                if (isSet) {
                    setProvider.add(type);
                } else {
                    provider.add(type);
                }
            } else if (isSet) {
                set.add(type);
            } else {
                direct.add(type);
            }
        }

        // A component with event handlers may fetch the EventBus directly even if it never
        // declared it; a type added twice is kept once because these are HashSets.
        if (!component.eventHandlers.isEmpty()) {
            direct.add(app.events.EventBus.class);
        }

        // Wrapped read-only so the declared groups cannot change after construction.
        directDependencies = (Set)Collections.unmodifiableSet(direct);
        providerDependencies = (Set)Collections.unmodifiableSet(provider);
        setDependencies = (Set)Collections.unmodifiableSet(set);
        setProviderDependencies = (Set)Collections.unmodifiableSet(setProvider);
        this.container = container;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (!directDependencies.contains(type)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency " + type + ".");
        }
        Object service = container.getService(type);
        Class busClass = app.events.EventBus.class;
        // Only the EventBus type is wrapped; every other declared service is returned exactly as
        // the container gives it.
        if (type.equals(busClass)) {
            service = new BusWrapper((app.events.EventBus) service);
        }
        return (T) service;
    }

    @Override
    public <T> app.inject.Provider2<T> getProvider(Class<T> type) {
        if (!providerDependencies.contains(type)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency Provider<" + type + ">.");
        }
        return container.getProvider(type);
    }

    @Override
    public app.inject.Provider2 getProviderSet() {
        // The set-provider and set lookups accept only PlatformEntry, so a component that declared
        // a set of another type still fails here.
        if (!setProviderDependencies.contains(PlatformEntry.class)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency Provider<Set<" + String.valueOf(PlatformEntry.class) + ">>.");
        }
        return container.getProviderSet();
    }

    @Override
    public Set getServiceKeys() {
        if (!setDependencies.contains(PlatformEntry.class)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency Set<" + String.valueOf(PlatformEntry.class) + ">.");
        }
        return container.getServiceKeys();
    }

    public static final class BusWrapper implements app.events.EventBus {
        public final app.events.EventBus bus;

        public BusWrapper(app.events.EventBus bus) {
            this.bus = bus;
        }
    }
}
